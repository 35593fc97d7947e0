package com.garsadex.vpn.client.phone.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.garsadex.vpn.client.phone.easyfile.EIMPreviewActivity;
import com.garsadex.vpn.client.rdp.phone.RdpViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * R9: the remote program asks for a photo (its camera box); the phone's camera takes one, EIMPreviewActivity shows it,
 * and Upload sends it over the EIM channel into the session, where the remote program shows it.
 */
// The phone is held sideways, as the session's screen asks: the whole remote screen is in view.
@Config(qualifiers = "land")
public class RdpPictureTest extends RdpTestBase {
	private static final int CAMERA_BOX = 0x3FA34D;
	private static final int SKY = 0x87CEEB;

	@Test
	public void photoFromTheCameraReachesTheSession() {
		Bitmap frame = openDesktop("Office desktop");
		// The first frame can come before the program has drawn its window.
		for (int i = 0; i < 20 && count(frame, CAMERA_BOX) == 0; i++) {
			device.waitFor(500);
			frame = frame();
		}
		assertEquals(0, count(frame, SKY));
		// Taps the middle of the program's camera box.
		long sumX = 0, sumY = 0, n = 0;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (near(frame.getPixel(x, y), CAMERA_BOX)) {
					sumX += x;
					sumY += y;
					n++;
				}
			}
		}
		assertTrue(n > 0);
		device.command("swipe RdpView " + (sumX / n + 0.5f) / frame.getWidth() + "," + (sumY / n + 0.5f) / frame.getHeight());
		for (int i = 0; i < 40 && !(device.current() instanceof EIMPreviewActivity); i++) {
			device.waitFor(500);
		}
		assertEquals(EIMPreviewActivity.class, device.current().getClass());

		device.command("tap preview_upload");
		for (int i = 0; i < 60 && !(device.current() instanceof RdpViewActivity && count(frame(), SKY) > 0); i++) {
			device.waitFor(500);
		}
		assertTrue(device.current() instanceof RdpViewActivity);
		assertTrue(count(frame(), SKY) > 0);
	}
}
