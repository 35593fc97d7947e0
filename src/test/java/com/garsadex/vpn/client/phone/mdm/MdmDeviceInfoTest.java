package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.util.Map;

import org.junit.Test;

/** M2: a DeviceInformation command queued on the MDM server is answered with the device's data at the next pull. */
public class MdmDeviceInfoTest extends MdmTestBase {
	@Test
	public void deviceInformationIsAnsweredWithTheDevicesData() {
		loginAndRegister();
		String id = MdmManager.getValue("device_id");
		device.command("mdm DeviceInformation");
		// A change of network makes the MDM service pull at once.
		device.command("broadcast android.net.conn.CONNECTIVITY_CHANGE");
		awaitRequest("ack DeviceInformation from " + id + " -> Acknowledged", 20000);
		Map<String, Object> info = mdm.deviceInfo(id);
		assertEquals(Build.MODEL, info.get("Model"));
		assertEquals(Build.VERSION.RELEASE, info.get("OSVersion"));
		assertEquals(MdmOperation.getDeviceName(), info.get("DeviceName"));
		// The answer is followed by the server-time request.
		awaitRequest("getsystemtime from " + id, 5000);
	}
}
