package com.garsadex.vpn.client.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** D4: the VPN notification follows the tunnel's state: online once it is connected, logged out after logout. */
public class VpnNotificationTest extends GatewayTestBase {
	private static String shownText() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(101);
		assertNotNull("no VPN notification", notification);
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void notificationFollowsTheTunnel() {
		login("lena", "lena123");
		device.waitFor(8000);
		assertEquals("Online", shownText());

		device.command("tap Settings");
		device.waitFor(1500);
		device.command("tap re_settings_log_out");
		device.command("tap dialog_btn_positive");
		device.waitFor(5000);
		assertEquals("Logged out", shownText());
	}
}
