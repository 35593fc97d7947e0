package com.garsadex.vpn.client.phone.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garsadex.vpn.client.phone.GatewayTestBase;

import com.garsadex.vpn.client.service.setting.ResourceManager;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** R1: a group of the resource hub shows its resources as icon pages and as a list. */
public class ResourceBrowseTest extends GatewayTestBase {
	/** Logs in as alice and opens the Office group from the resource hub. */
	private void openOfficeGroup() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Resources");
		device.waitFor(3000);
		device.command("tap Office");
		device.waitFor(1000);
	}

	@Test
	public void groupShowsItsResourcesAsIconPagesAndAsAList() throws Exception {
		openOfficeGroup();
		String icons = device.command("screen");
		assertTrue(icons, icons.contains("#pcview_appname \"Intranet portal\"") && icons.contains("#pcview_appname \"Mail\""));
		assertFalse(icons, icons.contains("Office desktop"));

		device.command("tap rc_icon_mode");
		device.waitFor(500);
		String list = device.command("screen");
		assertTrue(list, list.contains("#rcNameTextView \"Intranet portal\"") && list.contains("#rcNoteTextView \"Company news and forms\""));
		assertFalse(list, list.contains("#pcview_appname"));

		// A list whose Dns, SD and FileLock elements are empty still loads its resources.
		String empty = new String(Files.readAllBytes(Paths.get("stubs/gateway-data/rclist.xml")), StandardCharsets.UTF_8)
				.replaceAll("<Dns [^>]*/>", "<Dns/><SD/><FileLock/>");
		assertTrue(ResourceManager.getInstance().load(empty));
		assertEquals("Intranet portal", ResourceManager.getInstance().getRc("101").get("name"));
	}
}
