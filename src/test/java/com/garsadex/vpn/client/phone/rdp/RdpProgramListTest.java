package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.rdp.RdpManager;

import org.junit.Test;

/**
 * R8: the session's program list shows the remote program; closing it there closes the program on the remote side,
 * which then logs the session off, and the app goes back to the resources.
 */
public class RdpProgramListTest extends RdpTestBase {
	@Test
	public void programListShowsAndClosesTheProgram() {
		openDesktop("Office desktop");
		// The remote program runs (the badge's count).
		for (int i = 0; i < 40 && RdpManager.getInstance().countActiveSessions() == 0; i++) {
			device.waitFor(500);
		}
		device.command("tap RdpAppsButton");
		String list = device.command("screen");
		assertTrue(list, list.contains("#TitleTextView \"explorer.exe\""));
		assertEquals(1, RdpManager.getInstance().countActiveSessions());

		device.command("tap DelImageView");
		for (int i = 0; i < 60 && !(device.current() instanceof ResourceTabActivity); i++) {
			device.waitFor(500);
		}
		assertTrue(device.current() instanceof ResourceTabActivity);
		assertEquals(0, RdpManager.getInstance().countActiveSessions());
	}
}
