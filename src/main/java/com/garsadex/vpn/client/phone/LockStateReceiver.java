/*
 * Updates the lock screen from two broadcasts. A network-change action shows the plain lock UI
 * when connected and the offline password UI when not, by messaging the activity's handler. A
 * lock-reason action replaces the activity's reason list and refreshes both adapters. Both actions
 * are skipped when no offline password is stored or while the five-try lockout holds.
 */
package com.garsadex.vpn.client.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;

class LockStateReceiver extends BroadcastReceiver {
	final ScreenLockActivity activity ;
	
	LockStateReceiver(ScreenLockActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String tempLockPswd = EMMPrefs.getString2(activity, "key.String.LOCK_PHONE_PASSWORD",
				"");
		
		// This return comes before both action checks, so without a stored password lock-reason
		// updates are dropped as well.
		if ("".equals(tempLockPswd)) {
			Log.logInfo("ScreenLockActivity", "offline password is null! do not modify ui!");
			return;
		}

		// During a lockout, messages 0 and 1 would replace the lockout text that message 3 set.
		if (activity.unlockTryCount >= 5) {
			Log.logInfo("ScreenLockActivity", "ui is in offline pwd error locked!");
			return;
		}

		if (intent.getAction().equals("com.garsadex.vpn.client.service.intent.action.NETWORKCHANGE")) {
			// A missing extra counts as disconnected, which shows the password input.
			boolean isNetConnected = intent.getBooleanExtra("NETWORKSTATUS.KEY", false);
			Log.logInfo("ScreenLockActivity", "get connect status change broadcast,status:"
					+ isNetConnected);
			if (isNetConnected) {
				activity.lockStatusChecker.sendEmptyMessage(1);
			} else {
				activity.lockStatusChecker.sendEmptyMessage(0);
			}
		}
		if ("com.garsadex.action.ACTION_LOCK_REASON".equals(intent.getAction())) {
			ArrayList<String> arrayList = intent.getExtras().getStringArrayList(
					"com.garsadex.key.KEY_LIST_LOCK_REASON");

			// The list is cleared before the null check, so a broadcast without the list empties
			// the shown reasons.
			activity.lockReasons.clear();
			if (arrayList != null) {
				activity.lockReasons.addAll(arrayList);
			}

			if (activity.lockInfoAdapter != null) {
				activity.lockInfoAdapter.notifyDataSetChanged();
			}
			
			activity.showLockReasons();
			if (activity.reasonAdapter != null) {
				activity.reasonAdapter.notifyDataSetChanged();
			}

			Log.logInfo("ScreenLockActivity", "lock onReceive List " + activity.lockReasons.toString());
			
			
		}
	}

}
