/*
 * Reacts to an authorization-policy update broadcast by logging it and asking DPMSafety to start
 * its authorization task. The intent's action and extras are never read.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class AuthPolicyReceiver extends BroadcastReceiver
{
   AuthPolicyReceiver(DPMSafety safety)
   {
      this.safety = safety;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      Log.logInfo("DPMSafety", "reveive authorization policy update broadcast");
      safety.startAuthorizationTask();
   }

   final DPMSafety safety;

}
