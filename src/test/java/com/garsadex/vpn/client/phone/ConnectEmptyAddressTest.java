package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.stubs.device.Device;
import com.garsadex.stubs.gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L1: an empty gateway address gets the code's own message; a connected address is kept in the history list. */
@RunWith(RobolectricTestRunner.class)
public class ConnectEmptyAddressTest {
	private GatewayServer gateway;
	private Device device;

	@Before
	public void startAtConnectScreen() throws Exception {
		gateway = GatewayServer.start(0);
		device = new Device().start();
		device.waitFor(2500);
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}


	@Test
	public void emptyAddressGetsTheCodesMessage() {
		device.command("tap Connect");
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("toast: Please enter the gateway address."));
		assertEquals(ConnectActivity.class, device.current().getClass());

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
