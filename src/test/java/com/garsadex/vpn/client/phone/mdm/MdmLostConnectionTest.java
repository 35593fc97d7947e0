package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertNotEquals;

import com.garsadex.stubs.mdm.MdmServer;
import com.garsadex.vpn.client.service.mdm.MdmNetworkManager;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * M3: when the MDM connection comes back after a failed pull (the server away), the lost-device policy counts its
 * days without a connection anew (lost.mark).
 */
public class MdmLostConnectionTest extends MdmTestBase {
	@Test
	public void reconnectionRestartsTheLostCount() throws IOException {
		device.command("owner");
		loginAndRegister();
		String mark = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lost.mark").getPath();
		String attached = MdmManager.readDecrypted(mark);
		int port = mdm.port();
		int sessionPort = mdm.sessionPort();
		mdm.stop();
		device.command("network wifi");
		for (int waited = 0; waited < 30000 && MdmNetworkManager.getInstance().isConnected(); waited += 500) {
			device.waitFor(500);
		}
		mdm = MdmServer.start(port, sessionPort);
		device.command("network wifi");
		for (int waited = 0; waited < 30000 && attached.equals(MdmManager.readDecrypted(mark)); waited += 500) {
			device.waitFor(500);
		}
		assertNotEquals(attached, MdmManager.readDecrypted(mark));
	}
}
