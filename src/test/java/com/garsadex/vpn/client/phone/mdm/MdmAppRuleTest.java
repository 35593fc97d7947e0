package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.provider.AppAccessProvider;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** M6: the desktop policy's system app blacklist (policies/app_rules.plist) becomes the app rules of the install check. */
public class MdmAppRuleTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		setProperty(data, "devices.properties", "default.policy", "app_rules");
	}

	@Test
	public void blacklistedAppMayNotBeInstalled() {
		device.command("owner");
		loginAndRegister();
		awaitRequest("ack Settings from " + MdmManager.getValue("device_id") + " -> Acknowledged", 30000);
		assertTrue(AppAccessProvider.getInstance().queryRule("com.example.tasks").isInstallProhibited());
		assertNull(AppAccessProvider.getInstance().queryRule("com.example.notes"));
	}
}
