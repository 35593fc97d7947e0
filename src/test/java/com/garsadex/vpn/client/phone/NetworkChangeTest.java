package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * S2: when the phone moves from Wi-Fi to mobile data, the network monitor tells the online manager, which selects the
 * gateway line again for the new network (kept in the line cache under Mobile); the line is the same, so the session
 * and its tunnel stay online.
 */
public class NetworkChangeTest extends GatewayTestBase {
	@Test
	public void networkChangeReselectsTheLineAndStaysOnline() {
		login("lena", "lena123");
		device.waitFor(8000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());

		device.command("broadcast android.net.conn.CONNECTIVITY_CHANGE networkType=0");
		device.waitFor(4000);
		String cache = String.valueOf(RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.network.prefs", Context.MODE_PRIVATE).getAll());
		assertTrue(cache, cache.contains("Mobile"));

		device.command("tap Settings");
		device.waitFor(1500);
		device.command("tap re_settings_service_state");
		device.waitFor(2500);
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#service_stateValueTV \"VPN online\""));
	}
}
