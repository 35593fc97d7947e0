package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.service.setting.SettingManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * S2: for a user with a ticket (ken), a session that the gateway drops only takes the client offline; the online
 * manager signs in again with the ticket (login_ticket.csp), and the client is back online on a new session, still
 * on the home screen.
 */
public class TicketReloginTest extends GatewayTestBase {
	@BeforeClass
	public static void oneSignInPerUser() throws Exception {
		gatewaySettings("single_login=1");
	}

	@Test
	public void droppedSessionComesBackOnlineWithTheTicket() throws Exception {
		login("ken", "ken123");
		device.waitFor(9000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		String before = (String) SettingManager.getInstance().lookupSetting("twfid.twfid");

		signInElsewhere("ken", "ken123");
		device.command("broadcast android.intent.action.SCREEN_ON");
		device.waitFor(6000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		String after = (String) SettingManager.getInstance().lookupSetting("twfid.twfid");
		assertFalse(after == null || after.isEmpty());
		assertNotEquals(before, after);
	}
}
