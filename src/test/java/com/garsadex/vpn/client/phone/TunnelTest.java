package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import org.junit.Test;

import java.io.File;

/**
 * L9: a user whose configuration turns the L3VPN tunnel on (lena) is asked for the VPN permission after login; once
 * it is given, the tunnel service starts, the engine opens the tunnel and the service-status screen shows it online;
 * the engine's log of it shows under the log screen's "show log". The logout stops the tunnel: the engine closes the
 * interface, and an app's traffic no longer goes through it.
 */
public class TunnelTest extends GatewayTestBase {
	@Test
	public void tunnelReachesConnectedAndStatusScreenShowsIt() {
		login("lena", "lena123");
		device.waitFor(8000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		device.command("intent android.intent.action.INSTALL_PACKAGE application/vnd.android.package-archive "
				+ new File("stubs/gateway-data/apps/notes.apk").getAbsolutePath());
		String sent = device.command("traffic com.example.notes 10.8.0.12 443");
		assertTrue(sent, sent.startsWith("sent TCP"));
		device.command("tap Settings");
		device.waitFor(1500);
		device.command("tap re_settings_service_state");
		device.waitFor(2500);
		assertEquals(ServiceStatusActivity.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#service_stateValueTV \"VPN online\""));
		assertTrue(screen, screen.contains("#service_stateValueTV \"lena\""));

		// D2: the log screen's "show log" shows the tunnel engine's own log of this connection.
		device.command("key BACK");
		device.command("tap re_settings_log");
		device.waitFor(1000);
		device.command("tap re_settings_showlog");
		device.waitFor(1000);
		assertEquals(ShowLogActivity.class, device.current().getClass());
		screen = device.command("screen");
		assertTrue(screen, screen.contains("tunnel interface for 127.0.0.1: fd"));

		device.command("key BACK");
		device.command("key BACK");
		device.command("tap re_settings_log_out");
		device.command("tap dialog_btn_positive");
		device.waitFor(5000);
		assertEquals(AuthActivity.class, device.current().getClass());
		sent = device.command("traffic com.example.notes 10.8.0.12 443");
		assertTrue(sent, sent.startsWith("no VPN interface is up"));
	}
}
