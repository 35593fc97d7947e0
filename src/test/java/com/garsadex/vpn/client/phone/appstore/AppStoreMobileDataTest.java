package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** X6: off Wi-Fi a download asks first; cancel starts nothing, OK downloads and installs. */
public class AppStoreMobileDataTest extends AppStoreTestBase {
	@Test
	public void offWifiDownloadAsksFirst() {
		openStore();
		device.command("network mobile");
		device.command("tap Install");
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("\"You are not on Wi-Fi. Downloading will use mobile data. Continue?\""));
		device.command("tap Cancel");
		device.waitFor(500);
		assertFalse(packageServed("1001", 206));

		device.command("tap Install");
		device.command("tap Ok");
		waitForMatch("\"Open\"", 5000);
		assertTrue(packageServed("1001", 206));
	}
}
