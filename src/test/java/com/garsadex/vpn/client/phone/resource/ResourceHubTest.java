package com.garsadex.vpn.client.phone.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.GatewayTestBase;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.phone.easyfile.EsFileManagerActivity;

import org.junit.Test;

/** R1: the home screen's Resources item opens the resource hub, which hosts the group list and the other tabs. */
public class ResourceHubTest extends GatewayTestBase {
	@Test
	public void resourcesItemOpensTheHubWithTheGroups() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Resources");
		device.waitFor(3000);
		String screen = device.command("screen");
		assertEquals(ResourceTabActivity.class, device.current().getClass());
		ResourceTabActivity hub = (ResourceTabActivity) device.current();
		assertEquals(RcGrpActivity.class, hub.getCurrentActivity().getClass());
		assertEquals(hub, hub.getCurrentActivity().getParent());
		assertTrue(screen, screen.contains("#grpNameTextView \"Office\"") && screen.contains("#grpNameTextView \"Desktops\""));
		assertFalse(screen, screen.contains("dialog:"));

		device.command("tap resource_tab_file");
		assertEquals(EsFileManagerActivity.class, hub.getCurrentActivity().getClass());
	}
}
