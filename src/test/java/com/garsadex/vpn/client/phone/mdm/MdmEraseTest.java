package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * M2: the server's erase command (ClearSecurityData) runs the secure-data clean: the download folder goes and the
 * system is asked to clear the app's data (which ends the process on a device; Robolectric records the request).
 */
public class MdmEraseTest extends MdmTestBase {
	@Test
	public void eraseCommandClearsTheSecureData() throws IOException {
		loginAndRegister();
		File download = new File(Environment.getExternalStorageDirectory(), "garsadex/download");
		download.mkdirs();
		assertTrue(new File(download, "report.pdf").createNewFile());
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);

		String id = MdmManager.getValue("device_id");
		mdm.enqueue(id, "ClearSecurityData");
		device.command("network wifi");
		awaitRequest("ack ClearSecurityData from " + id + " -> Acknowledged", 20000);
		for (int waited = 0; waited < 20000 && (download.exists() || !shadowOf(activityManager).isApplicationUserDataCleared()); waited += 500) {
			device.waitFor(500);
		}
		assertFalse(download.exists());
		assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
	}
}
