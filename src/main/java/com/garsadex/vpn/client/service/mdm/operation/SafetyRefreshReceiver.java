/*
 * Re-applies the DPMSafety camera policy whenever its registered broadcast arrives. The intent is
 * never inspected.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SafetyRefreshReceiver extends BroadcastReceiver
{
   SafetyRefreshReceiver(DPMSafety safety)
   {
      this.safety = safety;
   }

   public void onReceive(Context context, Intent intent)
   {
      safety.updateCameraPolicy();
   }
   final DPMSafety safety;
}
