/*
 * Applies the Wi-Fi rule once when run; scheduleCheck posts it, and it never reposts itself.
 */
package com.garsadex.vpn.client.service.mdm.operation;

class WifiRuleTask implements Runnable
{
   WifiRuleTask(final WifiNetworkPolicy policy)
   {
      this.policy = policy;
   }

   public void run()
   {
      policy.applyWifiPolicy();
   }

   final WifiNetworkPolicy policy;
}
