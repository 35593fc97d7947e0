package com.garsadex.vpn.client.service.mdm.register;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * The app's device administrator (res/xml/device_admin.xml).
 */
public class AdminReceiver extends DeviceAdminReceiver {
	public static ComponentName getComponentName(Context context) {
		return new ComponentName(context.getApplicationContext(), AdminReceiver.class);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		Log.logInfo("AdminReceiver", "device admin enabled");
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		Log.logInfo("AdminReceiver", "device admin disabled");
	}
}
