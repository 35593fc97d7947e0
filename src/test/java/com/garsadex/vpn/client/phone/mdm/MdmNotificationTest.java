package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.AboutActivity;
import com.garsadex.vpn.client.phone.MdmNotificationActivity;
import com.garsadex.vpn.client.phone.MdmNotificationDetailActivity;

import org.junit.Test;

/** M4: the messages that the MDM server queued show with their unread count, open in detail and are then read. */
public class MdmNotificationTest extends MdmTestBase {
	private static final String WELCOME = "Welcome to the managed workspace. This device is now under device management.";

	@Test
	public void queuedMessagesShowWithUnreadCountAndOpen() {
		loginAndRegister();
		device.command("tap More");
		device.waitFor(1000);
		assertEquals(AboutActivity.class, device.current().getClass());
		String more = device.command("screen");
		assertTrue(more, more.contains("#tv_about_item_unread_count \"2\""));

		device.command("tap Notifications");
		device.waitFor(1000);
		assertEquals(MdmNotificationActivity.class, device.current().getClass());
		String list = device.command("screen");
		assertTrue(list, list.contains("#notify_item_message \"" + WELCOME + "\""));
		assertTrue(list, list.contains("#notify_item_message \"The device policy has been applied."));

		device.command("tap " + WELCOME);
		device.waitFor(1000);
		assertEquals(MdmNotificationDetailActivity.class, device.current().getClass());
		String detail = device.command("screen");
		assertTrue(detail, detail.contains("#notify_detail_message \"" + WELCOME + "\""));

		device.command("key BACK");
		device.command("key BACK");
		device.waitFor(1000);
		assertEquals(AboutActivity.class, device.current().getClass());
		more = device.command("screen");
		assertTrue(more, more.contains("#tv_about_item_unread_count \"1\""));
	}
}
