/*
 * Handles an authorization-database broadcast by asking the shared DPMSafety instance to resync
 * authorization from the database. The receiver keeps no state beyond that reference.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class AuthDatabaseReceiver extends BroadcastReceiver
{
   AuthDatabaseReceiver(DPMSafety safety)
   {
      this.safety = safety;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      Log.logInfo("DPMSafety", "reveive authorization database update broadcast");

      // A missing STATUS extra gives -1, which falls to the error branch. Values 1 and 0 trigger
      // the same resync and differ only in the log text.
      int status = intent.getIntExtra("STATUS", -1);
      if (status == 1)
      {
         Log.logInfo("DPMSafety", "scan to close permissions, update now");
         safety.syncAuthorizationFromDb();
      }
      else if (status == 0)
      {
         Log.logInfo("DPMSafety", "scan to open permissions, update now");
         safety.syncAuthorizationFromDb();
      }
      else
      {
         Log.logError("DPMSafety", "get a error status!");
      }
   }

   final DPMSafety safety;

}
