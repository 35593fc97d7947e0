package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * M2/M3: the geofence policy (policies/geofence.plist, its map key from conf.plist) finds the device inside its fence
 * and tracks the position to the server (location_report); the server's GetLocation gets the position back.
 */
public class MdmLocationTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		setProperty(data, "devices.properties", "default.policy", "geofence");
	}

	@Test
	public void geofenceTrackingAndGetLocationUseThePosition() {
		device.command("owner");
		device.command("location 39.9 116.4");
		loginAndRegister();
		String id = MdmManager.getValue("device_id");
		awaitRequest("ack Settings from " + id + " -> Acknowledged", 20000);
		awaitRequest("locations [{Latitude=39.9, Longitude=116.4", 20000);
		assertTrue(CaptureStateHelper.isInside(RuntimeEnvironment.getApplication()));

		// The tracking alarm goes off after the policy's 30 s and reports the position kept since.
		device.command("location 39.91 116.41");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		awaitRequest("locations [{Latitude=39.91, Longitude=116.41", 20000);

		mdm.enqueue(id, "GetLocation");
		device.command("network wifi");
		awaitRequest("ack GetLocation from " + id + " -> Acknowledged at 39.91,116.41", 20000);
	}
}
