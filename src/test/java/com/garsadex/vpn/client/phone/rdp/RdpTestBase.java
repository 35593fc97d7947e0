package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.garsadex.stubs.device.DeviceSurfaceView;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.GatewayTestBase;
import com.garsadex.vpn.client.rdp.phone.RdpViewActivity;

import org.robolectric.RuntimeEnvironment;

/** Logs in and opens a remote resource of the Desktops group. */
public abstract class RdpTestBase extends GatewayTestBase {
	/** Opens the resource and returns the screen shown right after the tap. */
	protected String tapDesktop(String name) {
		// A returning user: the first-visit guide does not cover the session.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("visit_rc_time_key", 1L).commit();
		login("alice", "alice123");
		waitForScreen("Resources", 15);
		device.command("tap Resources");
		waitForScreen("Desktops", 15);
		device.command("tap Desktops");
		waitForScreen(name, 15);
		device.command("tap " + name);
		return device.command("screen");
	}

	/** Opens the resource and waits for the session's screen with its first frame. */
	protected Bitmap openDesktop(String name) {
		tapDesktop(name);
		return waitForSession();
	}

	/** Waits, at most 30 s, for the session's screen with its first frame. */
	protected Bitmap waitForSession() {
		for (int i = 0; i < 60 && (!(device.current() instanceof RdpViewActivity) || frame() == null); i++) {
			device.waitFor(500);
		}
		assertEquals(RdpViewActivity.class, device.current().getClass());
		return frame();
	}

	/** What the display shows of the session's view; null before its first frame. */
	protected Bitmap frame() {
		ViewGroup holder = (ViewGroup) device.current().findViewById(R.id.RdpViewFrameLayout);
		return holder == null || holder.getChildCount() == 0 ? null
				: DeviceSurfaceView.frame((SurfaceView) holder.getChildAt(0));
	}

	/** The number of the frame's pixels that match the colour within a small tolerance. */
	protected static int count(Bitmap frame, int rgb) {
		int n = 0;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (near(frame.getPixel(x, y), rgb)) {
					n++;
				}
			}
		}
		return n;
	}

	/** Whether the pixel has the colour within a small tolerance. */
	protected static boolean near(int pixel, int rgb) {
		return Math.abs(((pixel >> 16) & 0xff) - ((rgb >> 16) & 0xff)) < 24
				&& Math.abs(((pixel >> 8) & 0xff) - ((rgb >> 8) & 0xff)) < 24 && Math.abs((pixel & 0xff) - (rgb & 0xff)) < 24;
	}
}
