package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garsadex.vpn.client.phone.GatewayTestBase;
import com.garsadex.vpn.client.service.mdm.MdmService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * M9: the system's BOOT_COMPLETED broadcast reaches the boot receiver of the manifest, which starts the MDM service.
 */
public class BootStartTest extends GatewayTestBase {
	@Test
	public void bootStartsTheMdmService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).peekNextStartedService();
		assertNotNull(started);
		assertEquals(MdmService.class.getName(), started.getComponent().getClassName());
		// The device hands the start to the running service.
		device.waitFor(500);
	}
}
