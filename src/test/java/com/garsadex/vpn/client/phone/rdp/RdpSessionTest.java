package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

/**
 * R6/R7: tapping a RemoteApp resource shows the progress, the gateway's session config leads to the session's screen
 * with the stand-in engine's frame; a tap on the session and a typed word reach the engine, which draws them.
 */
public class RdpSessionTest extends RdpTestBase {
	private static final int MARK = 0xFFD000;
	private static final int TEXT = 0x202020;

	@Test
	public void remoteAppOpensAndTakesTapAndTypedWord() {
		String progress = tapDesktop("Office desktop");
		assertTrue(progress, progress.matches("(?s).*#progress_text \"[^\"]+\".*"));

		Bitmap first = waitForSession();
		assertNotNull("no frame shown", first);
		assertEquals(0, count(first, MARK));
		int textBefore = count(first, TEXT);

		device.command("swipe RdpView 0.3,0.4");
		device.command("type EditText hello");
		Bitmap after = first;
		for (int i = 0; i < 60 && (count(after, MARK) == 0 || count(after, TEXT) <= textBefore); i++) {
			device.waitFor(500);
			after = frame();
		}
		// The tap leaves a mark where it was made; the typed letters appear in the program's window.
		int x = (int) (0.3f * after.getWidth());
		int y = (int) (0.4f * after.getHeight());
		assertTrue(Integer.toHexString(after.getPixel(x, y)), near(after.getPixel(x, y), MARK));
		assertTrue(count(after, TEXT) > textBefore + 40);
	}
}
