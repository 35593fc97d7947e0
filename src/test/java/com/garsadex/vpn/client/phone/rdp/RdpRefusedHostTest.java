package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** R6: a RemoteApp resource whose server refuses gets the gateway's error, which the app shows as its own message. */
public class RdpRefusedHostTest extends RdpTestBase {
	@Test
	public void refusingServerShowsTheConnectError() {
		String message = RuntimeEnvironment.getApplication().getString(R.string.rdp_app_error_econn);
		// A toast is listed once, on the first screen after it shows.
		String screen = tapDesktop("Old ERP");
		if (!screen.contains("toast: " + message)) {
			screen = waitForScreen("toast: " + message, 30);
		}
		assertTrue(screen, screen.contains("toast: " + message));
		assertTrue(device.current() instanceof ResourceTabActivity);
	}
}
