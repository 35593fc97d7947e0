package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * X6: a web (H5) app of the store becomes a shortcut on the home screen after login. Tapped before the secure
 * browser is there, it offers to install the browser from the store; tapped again, it opens the app's home page in
 * the secure browser.
 */
public class AppStoreH5ShortcutTest extends GatewayTestBase {
	@Test
	public void webAppShortcutOpensInTheSecureBrowser() {
		login("oscar", "oscar123");
		String screen = waitForScreen("#launcher_item_title \"Portal\"", 20);
		assertTrue(screen, screen.contains("#launcher_item_title \"Portal\""));

		device.command("tap Portal");
		screen = device.command("screen");
		assertTrue(screen, screen.contains("\"The secure browser is not installed. Install it from the app store first.\""));
		device.command("tap OK");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (int waited = 0; waited < 20000 && !installed(pm, "com.garsadex.chrome"); waited += 200) {
			device.waitFor(200);
		}
		assertTrue("secure browser installed from the store", installed(pm, "com.garsadex.chrome"));

		device.command("tap Portal");
		assertEquals(1, device.systemIntents.size());
		Intent opened = device.systemIntents.get(0);
		assertEquals("https://portal.example/home", opened.getDataString());
		assertEquals("com.garsadex.chrome", opened.getSelector().getPackage());
		assertEquals("garsadex_h5_1003", opened.getStringExtra("com.android.browser.application_id"));
	}

	private static boolean installed(PackageManager pm, String packageName) {
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
