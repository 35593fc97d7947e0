package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;

import com.garsadex.stubs.device.Device;
import com.garsadex.stubs.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L6: log out from the settings hub ends the gateway session and returns to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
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
	public void logoutFromSettingsReturnsToLogin() {
		connect();
		device.command("type auth_username_edit alice");
		device.command("type auth_password_edit alice123");
		device.command("tap auth_login_btn");
		device.waitFor(6000);
		device.command("tap Settings");
		device.waitFor(1500);
		device.command("tap re_settings_log_out");
		device.command("tap dialog_btn_positive");
		device.waitFor(5000);
		assertEquals(AuthActivity.class, device.current().getClass());
	}
}
