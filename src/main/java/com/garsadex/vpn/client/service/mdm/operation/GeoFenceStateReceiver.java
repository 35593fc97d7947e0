package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Location providers were switched on or off: the geofence is checked again at once.
 */
class GeoFenceStateReceiver extends BroadcastReceiver {
	final GeoFenceOperation owner;

	GeoFenceStateReceiver(GeoFenceOperation owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.logInfo("DPMGeoFence", "location providers changed, check geo fence");
		owner.requestLocation();
	}
}
