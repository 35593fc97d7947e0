package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * R9: the clipboard goes both ways. Text copied in the remote program (Ctrl+C from the combo keys) lands on the
 * phone's clipboard; text copied on the phone reaches the remote clipboard, from which Ctrl+V pastes it.
 */
public class RdpClipboardTest extends RdpTestBase {
	private static final int TEXT = 0x202020;

	@Test
	public void clipboardCopiesBothWays() {
		int before = count(openDesktop("Office desktop"), TEXT);
		device.command("type EditText hello");
		device.command("tap KeyboardButton");
		device.command("tap ComboBtn");
		device.command("tap CtrlCButton");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		for (int i = 0; i < 30 && !"hello".contentEquals(String.valueOf(clipboard.getText())); i++) {
			device.waitFor(500);
		}
		assertEquals("hello", String.valueOf(clipboard.getText()));
		int perLetter = (count(frame(), TEXT) - before) / 5;
		assertTrue(perLetter > 0);

		clipboard.setPrimaryClip(ClipData.newPlainText("note", "fromphone12"));
		device.waitFor(3000);
		int typed = count(frame(), TEXT);
		device.command("tap CtrlVButton");
		int pasted = typed;
		for (int i = 0; i < 30 && pasted - typed < 8 * perLetter; i++) {
			device.waitFor(500);
			pasted = count(frame(), TEXT);
		}
		assertTrue((pasted - typed) / perLetter + " letters pasted", pasted - typed >= 8 * perLetter);
	}
}
