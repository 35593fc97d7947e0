package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S1: the app starts from its launcher activity and reaches the connect screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherReachesConnectScreen() {
		Device device = new Device().start();
		device.waitFor(3000);
		assertEquals(ConnectActivity.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#connect_edtVpnAddress"));
		assertTrue(screen, screen.contains("#connect_btnConnect \"Connect\""));
	}
}
