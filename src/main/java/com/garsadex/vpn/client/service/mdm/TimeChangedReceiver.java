/*
 * Logs broadcasts for system time and time-zone changes. A static toggle makes only every other
 * ACTION_TIME_CHANGED broadcast log the warning. On a device-owner device, that logged case also
 * writes the current time in GMT+8, while a time-zone change is only logged.
 */
package com.garsadex.vpn.client.service.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeChangedReceiver extends BroadcastReceiver {
	private ComponentName adminComponent;
	private DevicePolicyManager devicePolicyManager;

	private final String tag = "TimeChangedReceiver";

	/**
	 * Static, so the toggle carries across receiver instances within the process; for example,
	 * three time-change broadcasts give a warning, nothing, then a warning.
	 */
	private static boolean userTimeChanged = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		adminComponent = AdminReceiver.getComponentName(context.getApplicationContext());
		devicePolicyManager = (DevicePolicyManager) context
				.getApplicationContext().getSystemService(
						Context.DEVICE_POLICY_SERVICE);

		if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
			if (!userTimeChanged) {
				Log.logWarn(tag, "System time changed by user!");
				if (EMMUtils.isDeviceOwner(context)) {
					Calendar c = Calendar.getInstance();
					// The zone is fixed, so the logged time does not follow the device's own zone.
					c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
					// Calendar.MONTH counts from zero, hence the +1.
					Log.logDebug(
							tag,
							"current system time:" + c.get(Calendar.YEAR) + "-"
									+ (c.get(Calendar.MONTH) + 1) + "-"
									+ c.get(Calendar.DAY_OF_MONTH) + " "
									+ c.get(Calendar.HOUR_OF_DAY) + ":"
									+ c.get(Calendar.MINUTE) + ":"
									+ c.get(Calendar.SECOND));
				}
				userTimeChanged = true;
			} else {
				userTimeChanged = false;
			}
		} else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
			Log.logDebug(tag, "System time zone changed!");
		}
	}
}
