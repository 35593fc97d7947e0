package com.garsadex.vpn.client.model.svpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.timeqry.TimeQryBinder;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Connection to TimeQryService. It hands the bound service to the model and starts the time query.
 */
class TimeQryServiceConnection implements ServiceConnection {
	private static final String TAG = "SvpnModel";

	final SvpnModel model;

	TimeQryServiceConnection(SvpnModel model) {
		this.model = model;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.logInfo(TAG, "TimeQry service connected");
		model.timeQryService = ((TimeQryBinder) service).getService();
		// stopTimeQryTask starts the query on the bound service.
		model.stopTimeQryTask();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.logInfo(TAG, "TimeQry service disconnected");
		model.timeQryService = null;
	}
}
