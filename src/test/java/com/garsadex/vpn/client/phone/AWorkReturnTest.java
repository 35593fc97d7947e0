package com.garsadex.vpn.client.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * L11: a secure app of the store (Notes) sends the user to aWork to sign in (ACTION_LOGIN_AWORK with its package,
 * task and the intent to come back with); after the login, aWork starts that intent: the user is back in Notes.
 */
public class AWorkReturnTest extends GatewayTestBase {
	@Test
	public void loginFromAnotherAppGoesBackToThatApp() {
		// Notes is installed on the device, as from the app store.
		device.command("intent android.intent.action.INSTALL_PACKAGE " + new File("stubs/gateway-data/apps/notes.apk").getAbsolutePath());

		Intent back = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName("com.example.notes", "com.example.notes.MainActivity"));
		Intent login = new Intent("com.garsadex.vpn.ACTION_LOGIN_AWORK")
				.putExtra("com.garsadex.easyapp.extra_awork_go_back_package", "com.example.notes")
				.putExtra("com.garsadex.easyapp.extra_awork_go_back_task_id", 7)
				.putExtra("com.garsadex.easyapp.extra_awork_go_back_base_intent", back)
				.putExtra("com.garsadex.easyapp.extra_caller_vpn_address", gateway.address())
				.putExtra("com.garsadex.easyapp.extra_caller_vpn_user", "alice")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RuntimeEnvironment.getApplication().startActivity(login);
		device.waitFor(3000);

		PrintStream console = System.out;
		ByteArrayOutputStream system = new ByteArrayOutputStream();
		System.setOut(new PrintStream(system, true));
		try {
			login("alice", "alice123");
			device.waitFor(8000);
		} finally {
			System.setOut(console);
		}
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		assertTrue(system.toString(), system.toString().contains("cmp=com.example.notes/.MainActivity"));
	}
}
