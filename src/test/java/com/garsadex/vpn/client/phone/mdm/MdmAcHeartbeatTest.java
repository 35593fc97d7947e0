package com.garsadex.vpn.client.phone.mdm;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** M3: the policy's access controller (policies/ac_heartbeat.plist) gets the user's heartbeat. */
public class MdmAcHeartbeatTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		setProperty(data, "devices.properties", "default.policy", "ac_heartbeat");
	}

	@Test
	public void policyStartsTheAcHeartbeat() {
		device.command("owner");
		loginAndRegister();
		awaitRequest("ac heartbeat u=(bob) r=", 20000);
	}
}
