package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Tells the unread listeners the new unread notification count.
 */
class UnreadCountReceiver extends BroadcastReceiver {
	final MdmManager manager;

	UnreadCountReceiver(MdmManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int count = MdmDatabase.getUnreadNotificationCount(context);
		int n = manager.unreadListeners.beginBroadcast();
		for (int i = n; i-- > 0; ) {
			try {
				manager.unreadListeners.getBroadcastItem(i).onUnreadCountChanged(count);
			} catch (Exception e) {
				Log.logErrorThrowable("MdmManager", "notify unread count fail", e);
			}
		}
		manager.unreadListeners.finishBroadcast();
	}
}
