/*
 * Re-applies the DPMSafety camera, call, SMS and audio policies, in that order, each time a
 * geofence change is broadcast. The intent contents are not read.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class GeofenceChangeReceiver extends BroadcastReceiver
{
   GeofenceChangeReceiver(DPMSafety safety)
   {
      this.safety = safety;
   }

   public void onReceive(Context context, Intent intent)
   {
      Log.logInfo("DPMSafety", "recv geofence change broadcast");
      safety.updateCameraPolicy();
      safety.updateCallPolicy();
      safety.updateSmsPolicy();
      safety.updateAudioPolicy();
   }
   final DPMSafety safety;
}
