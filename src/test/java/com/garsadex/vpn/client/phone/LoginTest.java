package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import org.junit.Test;

/** L1, L2: the gateway address leads to the login screen; a right password reaches the home screen with its items. */
public class LoginTest extends GatewayTestBase {
	@Test
	public void rightPasswordReachesTheHomeScreen() {
		login("alice", "alice123");
		device.waitFor(6000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#launcher_item_title \"Resources\""));
	}
}
