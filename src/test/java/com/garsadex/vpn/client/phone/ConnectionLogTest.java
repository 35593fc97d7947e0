package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * D2: with the L3VPN tunnel up (lena), a connection that another app opens through it is reported by the tunnel
 * engine and becomes a record of the per-app connection log (NetInfoProvider) and a line of the log screen's
 * network intercept page, naming the app (each installed app has its own uid) and the destination.
 */
public class ConnectionLogTest extends GatewayTestBase {
	@Test
	public void appConnectionThroughTunnelIsLogged() {
		login("lena", "lena123");
		device.waitFor(8000);
		device.command("intent android.intent.action.INSTALL_PACKAGE application/vnd.android.package-archive "
				+ new File("stubs/gateway-data/apps/notes.apk").getAbsolutePath());
		device.command("intent android.intent.action.INSTALL_PACKAGE application/vnd.android.package-archive "
				+ new File("stubs/gateway-data/apps/tasks.apk").getAbsolutePath());
		String sent = device.command("traffic com.example.notes 10.8.0.12 443");
		assertTrue(sent, sent.startsWith("sent TCP"));
		sent = device.command("traffic com.example.tasks 10.8.0.13 53 udp");
		assertTrue(sent, sent.startsWith("sent UDP"));
		device.waitFor(1000);

		device.command("tap Settings");
		device.command("tap re_settings_log");
		device.command("tap re_settings_net_intercept_info");
		device.waitFor(500);
		assertEquals(NetworkInterceptInfoActivity.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.matches("(?s).*#tv_net_intercept_info \"[0-9:]{8} Notes TCP 10\\.8\\.0\\.12:443\n[0-9:]{8} Tasks UDP 10\\.8\\.0\\.13:53\n\".*"));

		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.garsadex.vpn.client.netinfo/capture"), null, null, null, null)) {
			assertEquals(2, c.getCount());
			assertTrue(c.moveToFirst());
			assertEquals("Notes", c.getString(c.getColumnIndexOrThrow("capture_app_name_main")));
			assertEquals("com.example.notes", c.getString(c.getColumnIndexOrThrow("capture_pkg_name_all")));
			assertEquals("10.8.0.12", c.getString(c.getColumnIndexOrThrow("capture_server_ip")));
			assertEquals(443, c.getInt(c.getColumnIndexOrThrow("capture_server_port")));
		}
	}
}
