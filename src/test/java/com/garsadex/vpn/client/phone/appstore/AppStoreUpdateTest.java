package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.awork.std.R;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * X6: when the store publishes a new version of an installed app, the row offers Update and "Update all" shows;
 * update all downloads it, the store asks to uninstall the old version (the system's uninstaller removes it), and
 * the downloaded new version then installs.
 */
public class AppStoreUpdateTest extends AppStoreTestBase {
	@Test
	public void updateAllReplacesTheOldVersion() throws Exception {
		openStore();
		device.command("tap Install");
		waitForMatch("\"Open\"", 5000);

		publish("1001.mark=2", "1001.version=1.1", "1001.file=notes-2.apk");
		device.command("key BACK");
		device.command("tap App Store");
		waitForMatch("\"Version 1.1\"(?s).*\"Update\"", 3000);
		assertEquals(View.VISIBLE, device.current().findViewById(R.id.btn_operate_app).getVisibility());

		device.command("tap Update all");
		waitForMatch("\"This app is already installed in another version. Uninstall it first\\?\"", 5000);
		device.command("tap Uninstall");
		assertTrue(printed(), printed().contains("system: uninstaller: removed com.example.notes"));
		// The downloaded row reads "Update" until the store has seen the removal; then its own button reads Install.
		waitForMatch("\"Downloaded, ready to install\"\n[^\n]*\"Install\"", 3000);

		device.command("tap Install");
		waitForMatch("\"Open\"", 2000);
		assertEquals("1.1", RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.example.notes", 0).versionName);
	}
}
