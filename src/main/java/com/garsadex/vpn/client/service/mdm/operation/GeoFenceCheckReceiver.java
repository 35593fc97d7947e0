/*
 * Handles the manual check broadcast by starting a fresh fence check whose result is broadcast
 * even when it has not changed.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class GeoFenceCheckReceiver extends BroadcastReceiver {
	final GeoFenceOperation owner;

	GeoFenceCheckReceiver(GeoFenceOperation owner){
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        if ("com.garsadex.vpn.client.mdm.action.DO_CHECK_GEOFENCE".equals(intent.getAction())) {
        	Log.logInfo("DPMGeoFence", "recv do geo fence broadcast");
            // 清空上次策略，确保本次检测结果会广播
            synchronized (owner.lock) {
                owner.lastPolicy = null;
            }
            owner.requestLocation();
        }
	}
}
