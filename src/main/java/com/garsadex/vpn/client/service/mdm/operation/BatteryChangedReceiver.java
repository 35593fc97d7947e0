package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Runs the ADB-off task only while the device is plugged into a computer by USB.
 */
class BatteryChangedReceiver extends BroadcastReceiver {
	final DPMSafety safety;

	BatteryChangedReceiver(DPMSafety safety) {
		this.safety = safety;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB) {
			safety.startUsbTask(false);
		} else {
			safety.stopUsbTask();
		}
	}
}
