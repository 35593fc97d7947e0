package com.garsadex.vpn.client.phone.activitylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.phone.AuthActivity;
import com.garsadex.vpn.client.phone.GatewayTestBase;
import com.garsadex.vpn.client.phone.setting.AccountSecurityActivity;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * X9: a gesture drawn twice in account security is saved; after more than a minute in the background or with the
 * screen off the app asks for it; five wrong patterns freeze the input; the frozen dialog's forgot pattern logs out and clears the pattern.
 */
public class AppLockTest extends GatewayTestBase {
	/** An L through the left column and the bottom middle dot; the saved pattern is the top row and right column. */
	private static final String WRONG = "swipe LockPatternView 0.17,0.17 0.17,0.5 0.17,0.83 0.5,0.83";
	private static final String RIGHT = "swipe LockPatternView 0.17,0.17 0.5,0.17 0.83,0.17 0.83,0.5 0.83,0.83";

	@Test
	public void gestureRelocksFreezesAndForgotLogsOut() {
		login("ken", "ken123");
		device.waitFor(6000);
		device.command("tap Settings");
		device.waitFor(800);
		device.command("tap re_settings_account_security");
		device.waitFor(500);
		device.command("tap switch_gestures");
		assertEquals(LockActivity.class, device.current().getClass());
		device.command(RIGHT);
		device.waitFor(2000);
		assertTrue(device.command("screen").contains("\"Draw the pattern again to confirm\""));
		device.command(RIGHT);
		device.waitFor(2000);
		assertEquals(AccountSecurityActivity.class, device.current().getClass());
		String screen = device.command("screen");
		assertTrue(screen, screen.contains("#switch_gestures \"Gesture lock\" [checked]"));
		assertTrue(screen, screen.contains("toast: The pattern was saved"));

		// Back from more than a minute in the background, the app is locked; the right pattern opens it.
		device.command("key HOME");
		inBackgroundForMoreThanAMinute();
		device.command("open");
		assertEquals(LockActivityForLock.class, device.current().getClass());
		device.command(RIGHT);
		device.waitFor(1000);
		assertEquals(AccountSecurityActivity.class, device.current().getClass());

		// More than a minute with the screen off (the keep-alive activity comes meanwhile) locks it as well.
		device.command("broadcast android.intent.action.SCREEN_OFF");
		inBackgroundForMoreThanAMinute();
		device.command("broadcast android.intent.action.SCREEN_ON");
		device.command("broadcast android.intent.action.USER_PRESENT");
		assertEquals(LockActivityForLock.class, device.current().getClass());
		for (int i = 1; i <= 4; i++) {
			device.command(WRONG);
			device.waitFor(2000);
			screen = device.command("screen");
			assertTrue(screen, screen.contains("\"Wrong pattern. " + (5 - i) + " tries left\""));
		}
		device.command(WRONG);
		device.waitFor(2000);
		screen = device.command("screen");
		assertTrue(screen, screen.contains("Too many wrong patterns. Try again in 10 minutes"));
		device.command(RIGHT);
		device.waitFor(1000);
		assertEquals(LockActivityForLock.class, device.current().getClass());

		device.command("tap Forgot pattern");
		for (int i = 0; i < 30 && !(device.current() instanceof AuthActivity); i++) {
			device.waitFor(1000);
		}
		assertEquals(AuthActivity.class, device.current().getClass());
		assertFalse(AWorkAppState.getInstance().getActivityLockListener().hasPassword());
		assertFalse(TicketAuthManager.getInstance().isGestureConfigured());
	}

	/** The phone's clock moves on while the app sits in the background. */
	private void inBackgroundForMoreThanAMinute() {
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		device.waitFor(500);
	}
}
