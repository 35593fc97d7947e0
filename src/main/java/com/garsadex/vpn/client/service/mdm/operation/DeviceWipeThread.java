package com.garsadex.vpn.client.service.mdm.operation;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Restores the device to factory settings through the device administrator, after the
 * acknowledgement had time to go out.
 */
class DeviceWipeThread extends Thread {
	DeviceWipeThread(String name) {
		super(name);
	}

	@Override
	public void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.logWarn("MdmOperation", "wipe wait interrupted");
		}
		Context ctx = SFApplication.getContext();
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		Log.logInfo("MdmOperation", "wipe data now");
		dpm.wipeData(0);
	}
}
