/*
 * Enforces Wi-Fi rules on each connectivity change by reading and updating fields of the
 * WifiNetworkPolicy it was built with. Only Wi-Fi connect events are acted on, and only while the
 * net policy is not suspended. Bit 0x40 of policyBits forces Wi-Fi off. Bit 0x80 checks the joined
 * network against the ssids whitelist and prunes saved networks when it is not listed.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;

class ConnectivityReceiver extends BroadcastReceiver
{
   ConnectivityReceiver(final WifiNetworkPolicy policy)
   {
      this.policy = policy;
   }

   /**
    * Returns true only when Wi-Fi was on and the switch-off call reported success. Short-circuit
    * evaluation skips the call when Wi-Fi is already off.
    */
   private boolean disableWifiIfEnabled()
   {
      return (policy.wifiManager.isWifiEnabled() && policy.wifiManager.setWifiEnabled(false));
   }

   @Override
   public void onReceive(final Context context, Intent intent)
   {
      String action = intent.getAction();
      if (!TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action))
      {
         return;
      }

      NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
      if (netInfo.getType()!= ConnectivityManager.TYPE_WIFI)
      {
         //only concern in wifi, ignore others.
         return;
      }
      
      // While NetPolicyReceiver has suspended the policy, Wi-Fi events are left alone.
      if (policy.policyDisabled)
      {
         Log.logInfo("DPMNet", "open wifi and apn");
         return;            
      }
      
      if (!netInfo.isConnected())
      {
         //ignore, if disconnected, do nothing
         return;
      }

      // disableWifi adds the configuration restriction, and the radio itself is then switched off
      // as a second step.
      if ((policy.policyBits & 0x40L) != 0)
      {
         //make sure wifi is disabled
         Log.logInfoFormat("DPMNet", "disable WiFi abnormal, so go on");
         policy.disableWifi();
         disableWifiIfEnabled();
      }

      if ((policy.policyBits & 0x80L) != 0)
      {
         if (policy.ssids == null)
         {
            policy.ssids = new ArrayList <String> ();
         }

         // An empty whitelist means no network is allowed, so Wi-Fi is disabled outright; the loop
         // runs zero times and the limit step below is skipped.
         if (policy.ssids.isEmpty())
         {
            policy.disableWifi();
         }
         //check connection ssid belong to whitelist.
         boolean inWhitelist = false;
         // Entries come from parseSsidList wrapped in double quotes, so the comparison is against
         // the quoted network name.
         for (int i = 0; i < policy.ssids.size(); i++)
         {
            // limitWifiToSsids runs once if no entry matches the network's extra info.
            if (TextUtils.equals(policy.ssids.get(i), netInfo.getExtraInfo()))
            {
               inWhitelist = true;
               break;
            }
         }
         if (!inWhitelist && !policy.ssids.isEmpty())
         {
            //connected ssid is not in whitelist, force limit ssid.
            policy.limitWifiToSsids();
         }
      }
   }
   final WifiNetworkPolicy policy;
}
