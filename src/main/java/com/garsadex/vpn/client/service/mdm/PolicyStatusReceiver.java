package com.garsadex.vpn.client.service.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.CaptureStateHelper;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Hands the saved policy status to every policy-status listener when POLICY_STATUS is broadcast.
 */
class PolicyStatusReceiver extends BroadcastReceiver {
	final MdmManager manager;

	PolicyStatusReceiver(MdmManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PolicyStatus status = CaptureStateHelper.getPolicyStatus(context);
		int n = manager.policyStatusListeners.beginBroadcast();
		for (int i = n; i-- > 0; ) {
			try {
				manager.policyStatusListeners.getBroadcastItem(i).onConfigEvent(status);
			} catch (Exception e) {
				Log.logErrorThrowable("MdmManager", "notify policy status fail", e);
			}
		}
		manager.policyStatusListeners.finishBroadcast();
	}
}
