/*
 * Watches the global data-roaming setting and forces it back to off whenever it changes while
 * roaming is blocked and the policy is not suspended.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.garsadex.vpn.client.service.utils.logger.Log;

class RoamingObserver extends ContentObserver
{
   RoamingObserver(final WifiNetworkPolicy policy, Handler handler)
   {
      super(handler);
      this.policy = policy;
   }

   public void onChange(boolean selfChange)
   {
      Log.logInfo("DPMNet", "roaming setting has changed");
      // Any outside change, including one that turns roaming on, is answered by writing "0" again.
      if (!selfChange && policy.roamingBlocked && !policy.policyDisabled)
      {
         Log.logInfo("DPMNet", "update setting no roaming");
         policy.devicePolicyManager.setGlobalSetting(policy.adminComponent, Settings.Global.DATA_ROAMING, "0"); //disable roaming
      }
   }

   final WifiNetworkPolicy policy;
}
