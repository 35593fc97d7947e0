package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.phone.keeplive.TransparentActivity;

import org.junit.Test;

/**
 * M9: after the login the session's time query keeps CoreService running, which puts its 1x1 activity on the
 * screen when the screen goes off and takes it away when the screen comes on again.
 */
public class KeepAliveTest extends MdmTestBase {
	@Test
	public void screenOffShowsTheKeepAliveActivity() {
		login("alice", "alice123");
		awaitActivity(Launcher_BYOD.class);
		device.command("broadcast android.intent.action.SCREEN_OFF");
		awaitActivity(TransparentActivity.class);
		device.command("broadcast android.intent.action.SCREEN_ON");
		awaitActivity(Launcher_BYOD.class);
	}

	private void awaitActivity(Class<? extends Activity> cls) {
		for (int waited = 0; waited < 30000 && device.current().getClass() != cls; waited += 500) {
			device.waitFor(500);
		}
		assertEquals(cls, device.current().getClass());
	}
}
