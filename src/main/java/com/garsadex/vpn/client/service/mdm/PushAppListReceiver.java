package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Tells the app-push listeners that the server pushed new apps (ACTION_NEW_APP_PUSH).
 */
class PushAppListReceiver extends BroadcastReceiver {
	final MdmManager manager;
	final IMdmManager service;

	PushAppListReceiver(MdmManager manager, IMdmManager service) {
		this.manager = manager;
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int n = manager.appPushListeners.beginBroadcast();
		for (int i = n; i-- > 0; ) {
			try {
				manager.appPushListeners.getBroadcastItem(i).onNewAppPush();
			} catch (Exception e) {
				Log.logErrorThrowable("MdmManager", "notify app push fail", e);
			}
		}
		manager.appPushListeners.finishBroadcast();
	}
}
