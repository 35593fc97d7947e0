package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import org.junit.Test;

/**
 * L4: a user whose gateway asks for a token code gets the token dialog; a wrong code fails with the gateway's
 * reason; the right code reaches the home screen.
 */
public class TokenLoginTest extends GatewayTestBase {
	@Test
	public void tokenCodeLogsIn() {
		login("frank", "frank123");
		device.waitFor(5000);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("title=\"Token code\""));
		device.command("type tokenauth_edtToken 000000");
		device.command("tap Ok");
		device.waitFor(3000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains("message=\"Invalid token code\""));
		device.command("tap Ok");
		device.waitFor(1000);
		device.command("type tokenauth_edtToken 135790");
		device.command("tap Ok");
		device.waitFor(6000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
	}
}
