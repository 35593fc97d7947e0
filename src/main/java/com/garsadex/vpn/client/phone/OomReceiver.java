/*
 * Reacts to an out-of-memory broadcast. When the check below passes, it shows an error toast, logs
 * out, shuts down the remote desktop manager and finishes the activity; otherwise it only logs.
 */
package com.garsadex.vpn.client.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.rdp.phone.RdpViewActivity;
import com.garsadex.vpn.client.service.utils.logger.Log;

class OomReceiver extends BroadcastReceiver {
	final SvpnActivity activity ;
	
	OomReceiver(SvpnActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.doNothing();
		Log.logDebug("SvpnActivity", "recive oom broadcast msg.");
		// isAssignableFrom is true when the activity's runtime class is RdpViewActivity or one of
		// its supertypes.
		if (this.activity.getClass().isAssignableFrom(RdpViewActivity.class)) {
			this.activity.showToast(R.string.error_oom, true);
			this.activity.onLogout();
			RdpManager.getInstance().shutdown();
			this.activity.finish();
		}
	}
}
