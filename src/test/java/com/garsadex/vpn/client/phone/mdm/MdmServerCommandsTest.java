package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import org.junit.Test;

/**
 * M2: the server's EraseDevice is answered by its report (Error on a BYOD client), Upgrade runs the client's version
 * check against the gateway, and RemoveProfile makes the device check out.
 */
public class MdmServerCommandsTest extends MdmTestBase {
	@Test
	public void eraseUpgradeAndRemoveProfileReachTheirResults() {
		loginAndRegister();
		String id = MdmManager.getValue("device_id");
		int checks = versionChecks();
		mdm.enqueue(id, "EraseDevice");
		mdm.enqueue(id, "Upgrade");
		mdm.enqueue(id, "RemoveProfile");
		device.command("network wifi");
		awaitRequest("ack EraseDevice from " + id + " -> Error", 20000);
		awaitRequest("CheckOut from " + id + " -> unregistered", 20000);
		// The version check runs in the service's own turn, which can come after the check-out on a busy machine.
		for (int waited = 0; versionChecks() <= checks && waited < 20000; waited += 500) {
			device.waitFor(500);
		}
		assertTrue(gateway.served().toString(), versionChecks() > checks);
	}

	private int versionChecks() {
		int n = 0;
		for (String line : gateway.served()) {
			n += line.contains("PhoneModule.xml") ? 1 : 0;
		}
		return n;
	}
}
