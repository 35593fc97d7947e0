package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** L6: log out from the settings hub ends the gateway session and returns to the login screen. */
public class LogoutTest extends GatewayTestBase {
	@Test
	public void logoutFromSettingsReturnsToLogin() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Settings");
		device.waitFor(1500);
		device.command("tap re_settings_log_out");
		device.command("tap dialog_btn_positive");
		device.waitFor(5000);
		assertEquals(AuthActivity.class, device.current().getClass());
	}
}
