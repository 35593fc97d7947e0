package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * M3: the policy's access controller (policies/ac_heartbeat.plist) gets the user's heartbeat; D1: the diagnosis
 * checks that controller too.
 */
public class MdmAcHeartbeatTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		setProperty(data, "devices.properties", "default.policy", "ac_heartbeat");
	}

	@Test
	public void policyStartsTheAcHeartbeat() throws IOException {
		device.command("owner");
		loginAndRegister();
		awaitRequest("ac heartbeat u=(bob) r=", 20000);

		device.command("tap Settings");
		device.command("tap re_settings_test");
		device.command("tap network_detect_btn");
		waitForScreen("#network_detect_btn \"Test again\"", 30);
		File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "detect_by_user.html");
		String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8)
				.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		assertTrue(text, text.contains("ac heart OK"));
	}
}
