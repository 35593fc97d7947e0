package com.garsadex.vpn.client.phone.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garsadex.vpn.client.phone.GatewayTestBase;

import org.junit.Test;

/** R2: a long press adds a favorite, which the favorites tab lists; opening a resource records it in the history. */
public class ResourceFavoritesTest extends GatewayTestBase {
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
	public void longPressAddsAFavoriteAndOpeningRecordsHistory() {
		openOfficeGroup();
		device.command("tap rc_icon_mode");
		device.command("longtap Intranet portal");
		device.command("tap Add to favorites");
		assertTrue(device.command("screen").contains("toast: Added to favorites"));
		device.command("tap Mail");

		device.command("tap resource_tab_favorite");
		device.waitFor(500);
		String favorites = device.command("screen");
		assertTrue(favorites, favorites.contains("#rcNameTextView \"Intranet portal\""));
		assertFalse(favorites, favorites.contains("\"Mail\""));
		device.command("tap btn_history");
		String history = device.command("screen");
		assertTrue(history, history.contains("#rcNameTextView \"Mail\""));
		assertFalse(history, history.contains("\"Intranet portal\""));
	}
}
