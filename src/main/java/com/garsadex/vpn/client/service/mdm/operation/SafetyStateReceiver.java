/*
 * Re-applies the DPMSafety screen-capture policy on every broadcast it is registered for, without
 * looking at the intent.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SafetyStateReceiver extends BroadcastReceiver
{
   SafetyStateReceiver(DPMSafety safety)
   {
      this.safety = safety;
   }

   public void onReceive(Context context, Intent intent)
   {
      safety.updateScreenCapturePolicy();
   }
   final DPMSafety safety;
}
