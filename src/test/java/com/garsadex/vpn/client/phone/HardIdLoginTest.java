package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** L4: the hardware id that a login submits for approval is "not approved yet" at the next login, not rejected. */
public class HardIdLoginTest extends GatewayTestBase {
	@Test
	public void submittedIdWaitsForApproval() {
		login("heidi", "heidi123");
		String screen = waitForScreen("The hardware ID has been submitted.", 15);
		assertTrue(screen, screen.contains("message=\"The hardware ID has been submitted."));
		device.command("tap Ok");
		device.command("type auth_password_edit heidi123");
		device.command("tap auth_login_btn");
		screen = waitForScreen("message=\"The hardware ID of this device", 15);
		assertTrue(screen, screen.contains("message=\"The hardware ID of this device has not been approved yet.\""));
	}
}
