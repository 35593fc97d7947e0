package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.service.setting.CertExpireInfo;
import com.garsadex.vpn.client.service.setting.SettingManager;

import org.junit.Test;

/**
 * The certificate reminder of the home screen names the app, the certificate type and the days left (the
 * gateway stand-in's configuration carries no certificate expiry, so the test stores what its EMM part would give).
 */
public class CertExpireReminderTest extends GatewayTestBase {
	@Test
	public void reminderShowsAppTypeAndDays() {
		login("alice", "alice123");
		waitForScreen("#launcher_item_title \"Settings\"", 15);
		long inThreeDays = System.currentTimeMillis() / 1000 + 3 * 86400 + 3600;
		SettingManager.getInstance().setCertExpireInfo(new CertExpireInfo(3, "Notes", inThreeDays));
		device.command("tap Settings");
		device.waitFor(1000);
		device.command("key BACK");
		String screen = waitForScreen("expires in", 10);
		assertTrue(screen, screen.contains("Notes: Your iOS MDM certificate expires in 3 days."));
	}
}
