package com.garsadex.vpn.client.phone.appstore;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * X7: a long press on an installed app, online, asks first and then enters the app through single sign-on: with no
 * sign-in recorded yet for its SSO id, the app's own SSO verifier is started with the app's launch intent.
 */
public class AppStoreSsoTest extends AppStoreTestBase {
	@Test
	public void longPressEntersInstalledAppThroughSso() {
		openStore();
		device.command("tap Install");
		waitForMatch("\"Open\"", 5000);

		device.command("longtap Open");
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("\"Enter this app with single sign-on and record its sign-in?\""));
		device.command("tap OK");
		assertTrue(printed(), printed().contains("cmp=com.example.notes/com.garsadex.sso.SSOVerifyActivity"));
	}
}
