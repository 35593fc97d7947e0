package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.MdmDevicePolicyActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** M2: the policy status that the MDM server computed for the device shows on the device policy screen. */
public class MdmPolicyStatusTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		// The server holds the device as not allowed, with complex passwords required, for the user bob.
		setProperty(data, "devices.properties", "default.status", "1");
		setProperty(data, "devices.properties", "default.password_rules", "2");
		setProperty(data, "devices.properties", "default.user", "bob");
	}

	@Test
	public void devicePolicyScreenShowsTheServersStatus() {
		loginAndRegister();
		device.command("tap More");
		device.command("tap Device status");
		device.waitFor(1000);
		assertEquals(MdmDevicePolicyActivity.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#policyText \"https://127.0.0.1:" + mdm.sessionPort() + "\""));
		assertTrue(screen, screen.contains("#policyText \"bob\""));
		assertTrue(screen, screen.contains("#policyText \"Device not allowed\""));
		assertTrue(screen, screen.contains("#policyText \"Not rooted\""));
		assertTrue(screen, screen.contains("#policyText \"Complex password\""));
	}
}
