package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.stubs.device.Device;
import com.garsadex.stubs.gateway.GatewayServer;
import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L1, L2: the gateway address leads to the login screen; a right password reaches the home screen with its items. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
	public void rightPasswordReachesTheHomeScreen() {
		connect();
		device.command("type auth_username_edit alice");
		device.command("type auth_password_edit alice123");
		device.command("tap auth_login_btn");
		device.waitFor(6000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#launcher_item_title \"Resources\""));
	}
}
