/*
 * Switches the network policy between suspended and enforced, based on a boolean extra of the
 * broadcast. Suspending allows roaming, lifts the mobile-network restriction and re-enables Wi-Fi.
 * Enforcing restores the roaming and mobile-network settings from the flags applyConfig stored,
 * then queues a Wi-Fi rule check.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;
import android.provider.Settings;

import com.garsadex.vpn.client.service.utils.logger.Log;

class NetPolicyReceiver extends BroadcastReceiver
{
   NetPolicyReceiver(final WifiNetworkPolicy policy)
   {
      this.policy = policy;
   }

   public void onReceive(Context context, Intent intent)
   {
      // A missing extra counts as false, so any broadcast without it resumes enforcement. Other
      // receivers read this shared flag before acting.
      policy.policyDisabled = intent.getBooleanExtra("extra.disable_net_policy", false);
      try
      {
         if (policy.policyDisabled)
         {
            // Roaming is allowed and the mobile-network restriction lifted regardless of the
            // stored flags.
            policy.devicePolicyManager.setGlobalSetting(policy.adminComponent, Settings.Global.DATA_ROAMING, "1");
            policy.devicePolicyManager.clearUserRestriction(policy.adminComponent, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
            policy.enableWifi();
            Log.logInfo("DPMNet", "open wifi and apn success");
         }
         else
         {
            // Defaults to true, which gives the delayed check. False makes scheduleCheck run the
            // Wi-Fi task at once.
            policy.wifiRightAware = intent.getBooleanExtra("extra.update.WIFI_RIGHT_AWAR", true);
            // Follows roamingBlocked from the last applyConfig: blocked writes "0", otherwise "1".
            policy.devicePolicyManager.setGlobalSetting(policy.adminComponent, Settings.Global.DATA_ROAMING, policy.roamingBlocked ? "0" : "1");
            if (policy.mobileNetBlocked)
            {
               policy.devicePolicyManager.addUserRestriction(policy.adminComponent, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
            }
            else
            {
               policy.devicePolicyManager.clearUserRestriction(policy.adminComponent, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
            }
            Log.logInfo("DPMNet", "net disable fire geo fence");
            policy.scheduleCheck();
         }
      }
      catch (Exception e)
      {
         // Failures are logged, not rethrown, and policyDisabled keeps its new value even when a
         // call failed.
         Log.logErrorThrowable("DPMNet", String.format("%s net policy fail", policy.policyDisabled ? "disable" : "enable"), e);
      }
   }
   final WifiNetworkPolicy policy;
}
