package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Tells the report listeners that an app report result arrived (ACTION_NEW_REPORT_RESULT).
 */
class AppReportResultReceiver extends BroadcastReceiver {
	final MdmManager manager;
	final IMdmManager service;

	AppReportResultReceiver(MdmManager manager, IMdmManager service) {
		this.manager = manager;
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int n = manager.reportListeners.beginBroadcast();
		for (int i = n; i-- > 0; ) {
			try {
				manager.reportListeners.getBroadcastItem(i).onNewReportApp();
			} catch (Exception e) {
				Log.logErrorThrowable("MdmManager", "notify report result fail", e);
			}
		}
		manager.reportListeners.finishBroadcast();
	}
}
