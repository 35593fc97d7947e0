/*
 * On a desktop-change broadcast, re-evaluates the Bluetooth rule first. It then either applies the
 * Wi-Fi rule at once or defers to the geofence check path.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

class DesktopChangeReceiver extends BroadcastReceiver
{
   DesktopChangeReceiver(final WifiNetworkPolicy policy)
   {
      this.policy = policy;
   }

   public void onReceive(Context context, Intent intent)
   {
      Log.logInfo("DPMNet", "recv desktop change broadcast");
      policy.applyBluetoothPolicy();

      // In the secure desktop the Wi-Fi rule applies immediately. Otherwise scheduleCheck
      // broadcasts a geofence check and queues the Wi-Fi task.
      if (SecureDesktopPolicy.isSecureDesktopActive())
      {
         policy.applyWifiPolicy();
      }
      else
      {
         Log.logInfo("DPMNet", "desktop changed fire geo fence");
         policy.scheduleCheck();
      }
   }

   final WifiNetworkPolicy policy;
}
