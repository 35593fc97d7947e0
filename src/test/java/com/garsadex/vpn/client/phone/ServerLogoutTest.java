package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * L8: after login the time query keeps the session; the service-status screen counts its connected time. When the
 * gateway ends the session (the user signs in elsewhere and the gateway allows one sign-in), the next time query is
 * told so and the client logs out to the login screen.
 */
public class ServerLogoutTest extends GatewayTestBase {
	@BeforeClass
	public static void oneSignInPerUser() throws Exception {
		gatewaySettings("single_login=1");
	}

	@Test
	public void gatewayEndingTheSessionLogsTheClientOut() throws Exception {
		login("alice", "alice123");
		device.waitFor(8000);
		device.command("tap Settings");
		device.waitFor(1500);
		device.command("tap re_settings_service_state");
		device.waitFor(2500);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#service_stateValueTV \"alice\""));
		assertFalse(screen, screen.contains("#service_stateValueTV \"00:00:00\""));

		signInElsewhere("alice", "alice123");
		// The user wakes the phone: the time query asks the gateway at once. A wake-up that another request resets
		// before the query thread sees it leaves the next round: 30 waits of 4 s after the first address check.
		device.command("broadcast android.intent.action.SCREEN_ON");
		for (int i = 0; i < 130 && !(device.current() instanceof AuthActivity); i++) {
			device.waitFor(1000);
		}
		assertEquals(AuthActivity.class, device.current().getClass());
	}
}
