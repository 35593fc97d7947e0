package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import org.junit.Test;

/**
 * L4: a user whose gateway asks for an SMS code gets the SMS dialog; a wrong code fails with the gateway's reason,
 * a new code can be asked for once the countdown has run out, and the right code reaches the home screen.
 */
public class SmsLoginTest extends GatewayTestBase {
	@Test
	public void smsCodeLogsIn() {
		login("dave", "dave123");
		device.waitFor(5000);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("An SMS code has been sent(138****8000)"));
		device.command("type smsauth_edtSms 111111");
		device.command("tap Ok");
		device.waitFor(3000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains("message=\"Invalid SMS code\""));
		device.command("tap Ok");
		// dave's gateway lets a new code be asked for 5 s after the last one.
		device.waitFor(4000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains("#smsauth_btnReget \"Send again\"\n"));
		device.command("tap smsauth_btnReget");
		device.waitFor(2000);
		screen = device.command("screen");
		assertTrue(screen, screen.matches("(?s).*#smsauth_btnReget \"Send again\\(\\d\\)\" \\[disabled\\].*"));
		device.command("type smsauth_edtSms 246810");
		device.command("tap Ok");
		device.waitFor(6000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
	}
}
