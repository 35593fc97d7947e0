/*
 * On screen on, requests a tracking location if the last fix is older than one tracking interval.
 * Screen off is only logged.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 屏幕开关对象
 */
class GeoTrackScreenReceiver extends BroadcastReceiver {
	final GeoTrackOperation owner;

	GeoTrackScreenReceiver(GeoTrackOperation owner){
		this.owner = owner;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.logDebug("DPMGeoTrack", "Screen off");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.logDebug("DPMGeoTrack", "Screen on");
            long now = SystemClock.elapsedRealtime();
            long interval = (now - owner.lastLocationTime);
            Log.logInfo("DPMGeoTrack", "time to last get location time:" + interval);
            // lastLocationTime uses the elapsedRealtime clock, like now. With intervalSeconds 60,
            // a fix 90 s ago gives 90000 > 60000 and triggers a request, while a fix 30 s ago does
            // nothing.
            if (interval > owner.intervalSeconds * 1000) {
                Log.logInfo("DPMGeoTrack", "Screen on, try get location");
                owner.requestLocation();
            }
        }
    }
}
