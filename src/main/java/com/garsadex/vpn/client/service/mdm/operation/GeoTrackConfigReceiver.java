/*
 * Reacts to any broadcast it receives by asking GeoTrackOperation to re-read its policy. It does
 * not check the action, so the filter it is registered with decides what triggers it.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 全局配置变化广播接收器
 */
class GeoTrackConfigReceiver extends BroadcastReceiver {
	final GeoTrackOperation owner;

	GeoTrackConfigReceiver(GeoTrackOperation owner){
		this.owner = owner;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.logDebug("DPMGeoTrack", "Global config changed! Update policy");
        owner.updatePolicy();
    }
}
