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
		// A policy that comes before the admin is active is put off (NotNow) and taken at the next pull.
		awaitRequest("ack Settings from " + MdmManager.getValue("device_id") + " -> Acknowledged", 30000);
		assertEquals(Launcher_BYOD.class, device.current().getClass());
		DevicePolicyManager dpm = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
		assertTrue(dpm.isAdminActive(AdminReceiver.getComponentName(RuntimeEnvironment.getApplication())));
		assertTrue(dpm.getCameraDisabled(AdminReceiver.getComponentName(RuntimeEnvironment.getApplication())));
	}
}
