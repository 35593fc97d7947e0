/*
 * Reads the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and forwards homekey,
 * recentapps and assist to the listener's current callback. A missing reason or a null callback is
 * ignored.
 */
package com.garsadex.vpn.client.phone.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class HomeKeyReceiver extends BroadcastReceiver {
	final HomeListener listener;
	/** Extra key carrying the close reason */
	final String reasonKey;
	/** Reason for the global actions dialog */
	final String globalActionsReason;
	/** Reason for a HOME key press */
	final String homeKeyReason;
	/** Reason for opening recent apps */
	final String recentAppsReason;
	/** Reason for invoking the assistant */
	final String assistReason;

	HomeKeyReceiver(HomeListener listener) {
		this.listener = listener;
		this.reasonKey = "reason";
		this.globalActionsReason = "globalactions";
		this.homeKeyReason = "homekey";
    	this.recentAppsReason = "recentapps";
    	this.assistReason = "assist";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			// For example, reason homekey calls onHomeKeyPressed, while globalactions matches no
			// branch and is only logged.
			String reason = intent.getStringExtra(reasonKey);
			if (reason != null) {
				Log.logInfo("HomeListener", "action:" + action + ",reason:" + reason);
				if (listener.callback != null) {
					if (homeKeyReason.equals(reason)) {
						listener.callback.onHomeKeyPressed();
					} else if (recentAppsReason.equals(reason)) {
						listener.callback.onRecentAppsPressed();
					} else if (assistReason.equals(reason)) {
						listener.callback.onAssistPressed();
					}
				}
			}
		}
	}

}
