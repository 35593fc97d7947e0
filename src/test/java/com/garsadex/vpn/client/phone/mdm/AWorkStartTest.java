package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.phone.GatewayTestBase;

import java.io.File;

import org.junit.Test;

/**
 * M9: after a login, a secure app of the store (Notes) sends the user back into aWork (START_AWORK, reason 1: its
 * single sign-on data changed): aWork refreshes the app list from the gateway and its home screen comes to the front.
 */
public class AWorkStartTest extends GatewayTestBase {
	@Test
	public void trustedAppStartsAWorkAtTheLauncher() {
		device.command("intent android.intent.action.INSTALL_PACKAGE " + new File("stubs/gateway-data/apps/notes.apk").getAbsolutePath());
		login("alice", "alice123");
		device.waitFor(8000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		device.command("key HOME");
		int before = appListRequests();

		device.command("intent com.garsadex.action.START_AWORK com.garsadex.easyapp.extra_start_awork_reason=1");
		device.waitFor(3000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		assertEquals(before + 1, appListRequests());
	}

	private int appListRequests() {
		int n = 0;
		for (String line : gateway.served()) {
			if (line.contains("/por/applist.csp")) {
				n++;
			}
		}
		return n;
	}
}
