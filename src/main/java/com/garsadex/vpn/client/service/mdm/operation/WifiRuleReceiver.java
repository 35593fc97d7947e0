/*
 * On a location-update broadcast, drops any pending scheduled Wi-Fi check and applies the Wi-Fi
 * rule immediately instead.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WifiRuleReceiver extends BroadcastReceiver
{
   WifiRuleReceiver(final WifiNetworkPolicy policy)
   {
      this.policy = policy;
   }

   public void onReceive(Context context, Intent intent)
   {
      policy.handler.removeCallbacks(policy.checkTask);
      policy.applyWifiPolicy();
   }
   final WifiNetworkPolicy policy;
}
