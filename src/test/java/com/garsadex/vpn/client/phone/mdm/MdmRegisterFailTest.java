package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.AuthActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** M1: a registration that the MDM server refuses (no licence left) stops the login with the code's message. */
public class MdmRegisterFailTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		setProperty(data, "mdm.properties", "license", "false");
	}

	@Test
	public void refusedLicenceStopsTheLoginWithItsMessage() {
		login("bob", "bob123");
		awaitRequest("mdm_license", 15000);
		device.waitFor(3000);
		assertEquals(AuthActivity.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("toast: Register mobile device to MDM server failed! There is no license available."));
		assertTrue(mdm.devices().isEmpty());
	}
}
