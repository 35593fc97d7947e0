/*
 * Broadcast receiver whose onReceive does nothing; the activity reference it stores is never read.
 */
package com.garsadex.vpn.client.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class EmptyReceiver extends BroadcastReceiver {
	final SvpnActivity activity ;
	
	EmptyReceiver(SvpnActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
