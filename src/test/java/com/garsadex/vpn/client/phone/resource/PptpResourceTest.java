package com.garsadex.vpn.client.phone.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.garsadex.vpn.client.phone.GatewayTestBase;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CredentialFormatter;

import org.junit.Test;

/** R4: a PPTP resource asks to connect, then the help screen shows the server and copies the session's password. */
public class PptpResourceTest extends GatewayTestBase {
	@Test
	public void pptpResourceConfirmsThenHelpShowsAndCopiesTheCredentials() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Resources");
		device.waitFor(3000);
		device.command("tap Office");
		device.waitFor(1000);
		device.command("tap Finance system");
		String confirm = device.command("screen");
		assertTrue(confirm, confirm.contains("title=\"PPTP connection\" message=\"This resource is reached over a PPTP connection. Connect now?\""));

		device.command("tap Yes");
		device.waitFor(500);
		assertEquals(PPTPHelpActivity.class, device.current().getClass());
		String help = device.command("screen");
		assertTrue(help, help.contains("#text_server \"127.0.0.1\""));
		assertTrue(help, help.contains("#text_username \"The user name you log in with\""));

		// The password saved at login is the user's own; the copy button hands over the session's PPTP password.
		device.command("tap btn_copy");
		ClipboardManager clipboard = (ClipboardManager) device.current().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(CredentialFormatter.format(SystemConfiguration.getInstance().getTwfid()), clipboard.getText().toString());
		assertTrue(clipboard.getText().length() > 0);
		assertTrue(device.command("screen").contains("toast: Password copied"));
	}
}
