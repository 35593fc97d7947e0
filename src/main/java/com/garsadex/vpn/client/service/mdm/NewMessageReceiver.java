package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Tells the notice listeners that a new MDM notification was stored.
 */
class NewMessageReceiver extends BroadcastReceiver {
	final MdmManager manager;

	NewMessageReceiver(MdmManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int n = manager.newNotifyListeners.beginBroadcast();
		for (int i = n; i-- > 0; ) {
			try {
				manager.newNotifyListeners.getBroadcastItem(i).onNotify();
			} catch (Exception e) {
				Log.logErrorThrowable("MdmManager", "notify new message fail", e);
			}
		}
		manager.newNotifyListeners.finishBroadcast();
	}
}
