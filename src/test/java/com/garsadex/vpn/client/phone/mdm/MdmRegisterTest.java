package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import org.junit.Test;

/** M1, M2: bob's login registers the device with the MDM server; MdmService then polls it for commands. */
public class MdmRegisterTest extends MdmTestBase {
	@Test
	public void loginRegistersTheDeviceAndMdmServicePolls() {
		loginAndRegister();
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		String id = MdmManager.getValue("device_id");
		assertEquals(java.util.Collections.singleton(id), mdm.devices());
		String token = MdmManager.getValue("token");
		assertFalse(token == null || token.isEmpty());
		assertEquals(mdm.token(id), token);
		// The first policy pull of the running service: an idle request on the session channel.
		awaitRequest("session#1 Idle from " + id, 20000);

		// A token holding XML's own characters is read back unchanged when the settings are loaded again.
		assertEquals(true, MdmManager.saveConfig(MdmManager.getValue("mdm_server_addr"), MdmManager.getValue("version"),
				MdmManager.getValue("uqid"), "a&b<c>"));
		MdmManager.reset();
		assertEquals("a&b<c>", MdmManager.getValue("token"));
	}

}
