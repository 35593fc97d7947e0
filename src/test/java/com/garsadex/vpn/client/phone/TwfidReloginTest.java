package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.service.manager.OnLineManager;

import org.junit.Test;

/**
 * S2: a user without a ticket (alice) whose phone loses the network goes offline when the time query can't reach the
 * gateway; once the network is back the online manager signs in again with the session id (login_twfid.csp) and the
 * client is online again.
 */
public class TwfidReloginTest extends GatewayTestBase {
	@Test
	public void withoutTicketTheSessionIdBringsTheClientBackOnline() {
		login("alice", "alice123");
		device.waitFor(8000);
		device.command("network none");
		// The user wakes the phone: the time query asks at once instead of at its next round.
		device.command("broadcast android.intent.action.SCREEN_ON");
		for (int i = 0; i < 130 && OnLineManager.getInstance().isOnline(); i++) {
			device.waitFor(1000);
		}
		assertFalse(OnLineManager.getInstance().isOnline());

		device.command("network wifi");
		device.waitFor(6000);
		assertTrue(gateway.served().toString(), gateway.served().contains("POST /por/login_twfid.csp -> 200"));
		assertTrue(OnLineManager.getInstance().isOnline());
	}
}
