package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** M2 on a phone set to German, whose numbers take a decimal comma: the geofence policy still finds the device inside. */
public class MdmLocationLocaleTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		setProperty(data, "devices.properties", "default.policy", "geofence");
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void geofenceFindsTheDeviceInsideUnderADecimalCommaLocale() {
		device.command("owner");
		device.command("location 39.9 116.4");
		loginAndRegister();
		awaitRequest("ack Settings from " + MdmManager.getValue("device_id") + " -> Acknowledged", 20000);
		assertTrue(java.util.Locale.getDefault().toString(), CaptureStateHelper.isInside(RuntimeEnvironment.getApplication()));
	}
}
