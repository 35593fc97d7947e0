package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;

import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** M3: under forced control the login asks for the device admin, and the server's restriction policy turns the camera off. */
public class MdmRestrictionPolicyTest extends MdmTestBase {
	@Override
	protected void editData(File data) throws IOException {
		setProperty(data, "mdm.properties", "SysPerm", "1");
		setProperty(data, "devices.properties", "default.policy", "camera_off");
	}

	@Test
	public void cameraPolicyReachesTheDevicePolicyManager() {
		loginAndRegister();
		// The policy came before the admin was active: the device put it off, and takes it at its next pull.
		awaitRequest("ack Settings from " + MdmManager.getValue("device_id") + " -> NotNow", 5000);
		awaitRequest("-> command Settings", 1000);
		awaitRequest("ack Settings from " + MdmManager.getValue("device_id") + " -> Acknowledged", 30000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		DevicePolicyManager dpm = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
		assertTrue(dpm.isAdminActive(AdminReceiver.getComponentName(RuntimeEnvironment.getApplication())));
		assertTrue(dpm.getCameraDisabled(AdminReceiver.getComponentName(RuntimeEnvironment.getApplication())));
		System.out.println("REQ " + mdm.requests());
	}
}
