/*
 * Drives periodic tracking: each alarm requests a location from GeoTrackOperation and then arms
 * the next alarm, so every firing schedules its successor.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garsadex.vpn.client.service.utils.logger.Log;

class GeoTrackAlarmReceiver extends BroadcastReceiver {
	final GeoTrackOperation owner;

	GeoTrackAlarmReceiver(GeoTrackOperation owner){
		this.owner = owner;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.garsadex.vpn.client.mdm.alarm.timeout")) {
            Log.logInfo("DPMGeoTrack", "get location, next get location interval:"
                    + owner.intervalSeconds + "s");
            owner.requestLocation();

            // set again
            long triggerAtTime = SystemClock.elapsedRealtime() + owner.intervalSeconds * 1000L;
            owner.scheduleAlarm(owner.alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, owner.alarmIntent);
        }
    }
}
