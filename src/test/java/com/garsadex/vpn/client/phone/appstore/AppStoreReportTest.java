package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.mdm.MdmTestBase;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * X6: for a user under device management, the store's background service reports to the MDM server (through
 * MdmService) an app installed from the store, with the app's name, version and store mark, and its uninstall when
 * the store has the old version removed for an update.
 */
public class AppStoreReportTest extends MdmTestBase {
	private static File data;

	@BeforeClass
	public static void copyGatewayData() throws Exception {
		data = gatewaySettings();
	}

	@Test
	public void installAndUninstallAreReportedToTheMdmServer() throws Exception {
		loginAndRegister();
		device.command("tap App Store");
		assertTrue(waitForScreen("\"Install\"", 10).contains("\"Notes\""));
		device.command("tap Install");
		assertTrue(waitForScreen("\"Open\"", 10).contains("\"Open\""));

		String id = MdmManager.getValue("device_id");
		Map<String, Object> apps = awaitReported(id, true);
		assertTrue(mdm.requests().toString(), apps.containsKey("com.example.notes"));
		@SuppressWarnings("unchecked")
		Map<String, Object> notes = (Map<String, Object>) apps.get("com.example.notes");
		assertEquals("Notes", notes.get("Name"));
		assertEquals("1.0", notes.get("Version"));
		assertEquals("1", notes.get("AppMark"));

		// The gateway's administrator publishes Notes 1.1; its update has the old version uninstalled first.
		Files.write(new File(data, "apps/apps.properties").toPath(),
				"\n1001.mark=2\n1001.version=1.1\n1001.file=notes-2.apk\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		device.command("key BACK");
		device.command("tap App Store");
		assertTrue(waitForScreen("\"Update\"", 10).contains("\"Version 1.1\""));
		device.command("tap Update");
		assertTrue(waitForScreen("\"Uninstall\"", 10).contains("\"Uninstall\""));
		device.command("tap Uninstall");
		assertFalse(mdm.requests().toString(), awaitReported(id, false).containsKey("com.example.notes"));
	}

	/** Runs the device until the MDM server lists Notes as installed (or no longer does); returns its list. */
	private Map<String, Object> awaitReported(String id, boolean installed) {
		Map<String, Object> apps = mdm.reportedApps(id);
		for (int waited = 0; waited < 20000 && apps.containsKey("com.example.notes") != installed; waited += 500) {
			device.waitFor(500);
			apps = mdm.reportedApps(id);
		}
		return apps;
	}
}
