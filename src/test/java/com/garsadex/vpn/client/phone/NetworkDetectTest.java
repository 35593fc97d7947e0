package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** D1: the connect screen's network test checks the gateway's line, connection and download speed before login. */
public class NetworkDetectTest extends GatewayTestBase {
	private String runTest(String address) {
		device.command("type connect_edtVpnAddress " + address);
		device.command("tap show_img_layout");
		device.command("tap login_network_detect_layout");
		assertEquals(NetworkDetectActivity.class, device.current().getClass());
		device.command("tap network_detect_btn");
		// The test ends when its button offers to test again.
		return waitForScreen("#network_detect_btn \"Test again\"", 30);
	}

	@Test
	public void unreachableAddressFailsThenGatewayIsReachedAndSpeedMeasured() {
		String screen = runTest("https://127.0.0.1:1");
		assertTrue(screen, screen.contains("message=\"The gateway cannot be reached."));
		assertTrue(screen, screen.contains("#vpn_connection_msg_text_view \"\""));
		device.command("key BACK");
		device.command("key BACK");
		device.command("key BACK");
		assertEquals(ConnectActivity.class, device.current().getClass());

		screen = runTest(gateway.address());
		assertTrue(screen, screen.contains("#vpn_connection_msg_text_view \"Gateway: connected\""));
		assertTrue(screen, screen.contains("Download address:" + gateway.address() + "/com/aWorkStd.apk"));
		assertTrue(screen, screen.matches("(?s).*Download speed:\\( *[1-9][0-9.]* KB/s\\).*"));
		assertTrue(screen, screen.contains("#network_detect_btn \"Test again\""));
	}
}
