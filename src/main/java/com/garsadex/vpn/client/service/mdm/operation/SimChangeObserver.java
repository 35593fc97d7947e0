/*
 * Turns a content change on the observed data into an app broadcast of action.SIM_CHANGED, sent
 * through the DPMSafety context.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.garsadex.vpn.client.service.utils.logger.Log;

class SimChangeObserver extends ContentObserver
{
   SimChangeObserver(DPMSafety safety, Handler handler)
   {
      super(handler);
      this.safety = safety;
   }

   public void onChange(boolean selfChanged)
   {
      Log.logDebug("DPMSafety", "boom simContentObserver onChanged: " + selfChanged);
      super.onChange(selfChanged);
      // Sent on every change, including self changes.
      safety.context.sendBroadcast(new Intent("action.SIM_CHANGED"));
   }

   final DPMSafety safety;
}
