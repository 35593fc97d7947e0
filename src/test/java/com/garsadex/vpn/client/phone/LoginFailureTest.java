package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** L2: a wrong password shows the gateway's reason and stays on the login screen. */
public class LoginFailureTest extends GatewayTestBase {
	@Test
	public void wrongPasswordShowsTheGatewaysReason() {
		login("alice", "wrong");
		device.waitFor(4000);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("Invalid username or password"));
		assertEquals(AuthActivity.class, device.current().getClass());
	}
}
