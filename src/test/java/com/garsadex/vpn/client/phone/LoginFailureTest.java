package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.stubs.device.Device;
import com.garsadex.stubs.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L2: a wrong password shows the gateway's reason and stays on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {
	private GatewayServer gateway;
	private Device device;

	@Before
	public void startAtConnectScreen() throws Exception {
		gateway = GatewayServer.start(0);
		device = new Device().start();
		device.waitFor(2500);
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	private void connect() {
		device.command("type connect_edtVpnAddress " + gateway.address());
		device.command("tap Connect");
		device.waitFor(5000);
		assertEquals(AuthActivity.class, device.current().getClass());
	}

	@Test
	public void wrongPasswordShowsTheGatewaysReason() {
		connect();
		device.command("type auth_username_edit alice");
		device.command("type auth_password_edit wrong");
		device.command("tap auth_login_btn");
		device.waitFor(4000);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("Invalid username or password"));
		assertEquals(AuthActivity.class, device.current().getClass());
	}
}
