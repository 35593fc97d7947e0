package com.garsadex.vpn.client.phone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;

/** X3: the login history shows the attempt before this login, as the gateway recorded it. */
public class LoginHistoryTest extends GatewayTestBase {
	@Test
	public void historyShowsTheFailedLoginJustMade() {
		login("alice", "wrong");
		device.waitFor(4000);
		device.command("type auth_password_edit alice123");
		device.command("tap auth_login_btn");
		device.waitFor(6000);
		device.command("tap Settings");
		device.waitFor(800);
		device.command("tap re_settings_account_security");
		device.waitFor(500);
		device.command("tap layout_login_history");
		device.waitFor(3000);
		assertEquals(SecLoginActivity.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("\"Last login\"\n        TextView #service_stateValueTV \"Failed\""));
		assertTrue(screen, screen.contains("\"Login address\"\n        TextView #service_stateValueTV \"127.0.0.1\""));
		assertTrue(screen, screen.contains("\"Login type\"\n        TextView #service_stateValueTV \"aWork\""));
		assertTrue(screen, screen.contains("\"Operating system\"\n        TextView #service_stateValueTV \"Android\""));
		assertTrue(screen, screen.contains("\"Failed logins before it\"\n        TextView #service_stateValueTV \"1\""));
	}
}
