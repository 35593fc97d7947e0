/*
 * Connects SvpnActivity to the time query service. On connect it stores the service taken from the
 * binder, turns on forced queries and calls onVpnReady; on disconnect it only clears the
 * reference.
 */
package com.garsadex.vpn.client.phone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.timeqry.TimeQryBinder;
import com.garsadex.vpn.client.service.utils.logger.Log;

class SvpnServiceConnection implements ServiceConnection {
	final SvpnActivity activity ;
	
	SvpnServiceConnection(SvpnActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the service reference is dropped; setForceQuery is not reversed.
		this.activity.timeQryService = null;
		Log.logDebug("SvpnActivity", " in onServiceDisconnected");
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		this.activity.timeQryService = ((TimeQryBinder) binder).getService();
		Log.logDebug("SvpnActivity", " in onServiceConnected");
		// The field must be assigned before this call, because the call goes through it;
		// onVpnReady comes after, so it sees the service already set up.
		this.activity.timeQryService.setForceQuery(true);
		this.activity.onVpnReady();
	}
}
