/*
 * Connects ServiceStatusActivity to the time query service. On connect it stores the service taken
 * from the binder, shows the root-denied dialog and schedules periodic refreshes; on disconnect it
 * clears the stored reference.
 */
package com.garsadex.vpn.client.phone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.timeqry.TimeQryBinder;
import com.garsadex.vpn.client.service.utils.logger.Log;

class StatusServiceConnection implements ServiceConnection {
	final ServiceStatusActivity activity ;
	
	StatusServiceConnection(ServiceStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a TimeQryBinder, or this cast throws ClassCastException.
		activity.timeQryService = ((TimeQryBinder) service).getService();
		Log.logInfo("ServiceStatusActivity", "TimeQry Service Connected");
		activity.showRootDeniedDialog();
		activity.scheduleRefresh();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.timeQryService = null;
		Log.logInfo("ServiceStatusActivity", "TimeQry Service Disconnected");
	}
}
