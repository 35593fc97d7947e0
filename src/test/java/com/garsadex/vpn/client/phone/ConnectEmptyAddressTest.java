package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * L1: an empty or unreachable gateway address gets the code's own message; a connected address is kept in the history
 * list.
 */
public class ConnectEmptyAddressTest extends GatewayTestBase {
	@Test
	public void emptyAddressGetsTheCodesMessage() {
		device.command("tap Connect");
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("toast: Please enter the gateway address."));
		assertEquals(ConnectActivity.class, device.current().getClass());

		device.command("type connect_edtVpnAddress https://127.0.0.1:1");
		device.command("tap Connect");
		device.waitFor(5000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains("message=\"The gateway cannot be reached."));
		device.command("key BACK");

		device.command("type connect_edtVpnAddress " + gateway.address());
		device.command("tap Connect");
		device.waitFor(5000);
		device.command("key BACK");
		device.waitFor(1500);
		device.command("tap connect_cmbVpnAddress");
		screen = device.command("screen");
		assertTrue(screen, screen.contains("#address_list\n      TextView \"" + gateway.address() + "\""));
	}
}
