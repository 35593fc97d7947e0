package com.garsadex.vpn.client.phone.resource;

import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.GatewayTestBase;
import com.garsadex.vpn.client.service.utils.file.FileStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** R5: an RDP host saved for a ranged remote desktop resource is saved to the settings file and listed again. */
public class RdpHostSettingsTest extends GatewayTestBase {
	private void openLabDesktops() {
		login("alice", "alice123");
		device.waitFor(6000);
		device.command("tap Resources");
		device.waitFor(3000);
		device.command("tap Desktops");
		device.waitFor(1000);
		device.command("tap Lab desktops");
		device.waitFor(1000);
	}

	@Test
	public void savedRdpHostIsStoredAndListedAgain() throws Exception {
		openLabDesktops();
		String tips = device.command("screen");
		assertTrue(tips, tips.contains("#text \"Add a remote desktop host within these ranges:\n10.8.0.10 - 10.8.0.20/3389:3389\""));

		device.command("tap btn_next");
		device.waitFor(500);
		assertTrue(device.command("screen").contains("#hostNameTextField"));
		device.command("type hostNameTextField Build box");
		device.command("type addressTextField 10.8.0.12");
		device.command("type userNameTextField alice");
		device.command("type passwdTextField rdp-secret");
		device.command("tap remoteSaveBtn");
		device.waitFor(500);

		// Saved to the file that SFApplication.onCreate loads when the app's process starts.
		assertTrue(FileStorage.readFile(RuntimeEnvironment.getApplication(), "desktop.json").contains("Build box"));

		// Opening the resource again lists the saved host.
		device.command("tap Lab desktops");
		device.waitFor(1000);
		String list = device.command("screen");
		assertTrue(list, list.contains("#remoteNameTipTextView \"Build box\"") && list.contains("10.8.0.12"));
	}
}
