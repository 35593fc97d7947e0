package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * X6: an app that the store marks for prefetch (DistributeSettings bit 2) is downloaded by the store's background
 * service when the device comes onto Wi-Fi; a notification says so, and tapping it installs the app.
 */
public class AppStorePrefetchTest extends AppStoreTestBase {
	@Test
	public void wifiPrefetchNotifiesAndTheNotificationInstalls() throws Exception {
		publish("1002.distribute=2");
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("network mobile");
		device.command("network wifi");

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification prefetched = null;
		for (int waited = 0; waited < 20000 && prefetched == null; waited += 200) {
			device.waitFor(200);
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				if ("Tasks".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
					prefetched = n;
				}
			}
		}
		assertNotNull("prefetch notification", prefetched);
		assertEquals("Tasks was downloaded over Wi-Fi, tap to install",
				prefetched.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(gateway.served().toString(), packageServed("1002", 206));

		prefetched.contentIntent.send();
		for (int waited = 0; waited < 10000 && !printed().contains("system: installer:"); waited += 200) {
			device.waitFor(200);
		}
		assertTrue(printed(), printed().contains("system: installer: installed com.example.tasks 2.1"));
	}
}
