package com.garsadex.vpn.client.phone.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;

/** R3: a web resource and a typed address open in the browser through the gateway. */
public class WebResourceTest extends GatewayTestBase {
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
	public void webResourceAndTypedUrlOpenInTheBrowser() {
		openOfficeGroup();
		device.command("tap Mail");
		Intent mail = device.systemIntents.get(device.systemIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString(), mail.getDataString().startsWith(gateway.address()));

		device.command("tap rc_search_key");
		device.command("type rc_search_key intranet.example.test/news");
		device.command("key ENTER");
		Intent typed = device.systemIntents.get(device.systemIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, typed.getAction());
		assertTrue(typed.getDataString(), typed.getDataString().contains("intranet.example.test/news"));
	}
}
