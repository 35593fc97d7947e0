package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.mdm.MdmTestBase;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.util.Map;

import org.junit.Test;

/**
 * X6: for a user under device management, the store's background service reports an app installed from the store
 * to the MDM server (through MdmService), with the app's name, version and store mark.
 */
public class AppStoreReportTest extends MdmTestBase {
	@Test
	public void installIsReportedToTheMdmServer() {
		loginAndRegister();
		device.command("tap App Store");
		assertTrue(waitForScreen("\"Install\"", 10).contains("\"Notes\""));
		device.command("tap Install");
		assertTrue(waitForScreen("\"Open\"", 10).contains("\"Open\""));

		String id = MdmManager.getValue("device_id");
		Map<String, Object> apps = mdm.reportedApps(id);
		for (int waited = 0; waited < 20000 && !apps.containsKey("com.example.notes"); waited += 500) {
			device.waitFor(500);
			apps = mdm.reportedApps(id);
		}
		assertTrue(mdm.requests().toString(), apps.containsKey("com.example.notes"));
		@SuppressWarnings("unchecked")
		Map<String, Object> notes = (Map<String, Object>) apps.get("com.example.notes");
		assertEquals("Notes", notes.get("Name"));
		assertEquals("1.0", notes.get("Version"));
		assertEquals("1", notes.get("AppMark"));
	}
}
