/*
 * Enforces the network part of a device policy through the device policy manager: data roaming,
 * mobile-network configuration, tethering and cell-broadcast restrictions, Bluetooth and Wi-Fi.
 * applyConfig decodes the NetworkSettings bit field into policyBits and the roaming,
 * mobile-network and Wi-Fi mode fields. It applies what it can at once, then calls scheduleCheck,
 * which requests a geofence check and queues WifiRuleTask to run applyWifiPolicy. The receivers
 * and observer built here read and write the same fields, so a suspension or a desktop or location
 * broadcast reruns the same logic. attach must run before applyConfig and stop, since it obtains
 * the Wi-Fi manager, registers receivers and builds the restriction list.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.UserManager;
import android.provider.Settings;

import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

public class WifiNetworkPolicy extends DevicePolicyOperation
{
   /**
    * Set from the 1 bit of NetworkSettings. RoamingObserver and NetPolicyReceiver use it to decide
    * which roaming value to enforce.
    */
   boolean roamingBlocked = false;
   /**
    * Set from the 4 bit. NetPolicyReceiver uses it to decide whether to restore the mobile-network
    * restriction after a suspension.
    */
   boolean mobileNetBlocked = false;
   // -1: not set, 0: no limits, 1: wifi disabled, 2: whitelist only
   private int wifiMode = -1;
   /**
    * Whitelist of quoted SSIDs built by parseSsidList. It is null after stop or a parse failure,
    * which makes whitelist mode disable Wi-Fi.
    */
   ArrayList<String> ssids = null;
   /**
    * While true, the roaming, mobile-network and Wi-Fi tightening is skipped. Bluetooth and the
    * tethering and cell-broadcast restrictions are still applied by applyConfig.
    */
   boolean policyDisabled = false;
   /**
    * Keeps bluetoothReceiver from being registered twice. It also ensures the receiver is only
    * unregistered when it was registered.
    */
   private boolean bluetoothReceiverRegistered = false;
   /**
    * Created on the constructing thread's looper; checkTask is posted here.
    */
   Handler handler = new Handler();
   /**
    * Delay, 60 seconds, before a scheduled Wi-Fi rule check runs.
    */
   private final int checkIntervalMs = 60000;
   /* flags of NS net policy bit */
   long policyBits = 0;
   private BroadcastReceiver bluetoothReceiver;
   private BroadcastReceiver wifiStateReceiver;
   private BroadcastReceiver netPolicyReceiver;
   private BroadcastReceiver locationUpdateReceiver;
   private BroadcastReceiver desktopReceiver;
   /**
    * Shared WifiRuleTask instance, so scheduleCheck and WifiRuleReceiver can remove a pending run
    * before posting or applying again.
    */
   Runnable checkTask;
   private ContentResolver resolver;
   private ContentObserver roamingObserver;
   // wifi right aware, update wifi setting right away
   boolean wifiRightAware = true;
   /**
    * Non-null exactly while registered, which makes both register and unregister safe to repeat.
    */
   private ConnectivityReceiver connectivityReceiver = null;
   /**
    * Pairs of a policyBits mask and the user restriction it controls. Built once in attach and
    * walked by applyConfig and stop.
    */
   private ArrayList <SimpleEntry<Long, String>> restrictions;
   WifiManager wifiManager;

   /**
    * Asks the geofence side to recheck through a broadcast, then replaces any pending Wi-Fi rule
    * run with a new one.
    */
   final void scheduleCheck()
   {
      Intent geofenceIntent = new Intent("com.garsadex.vpn.client.mdm.action.DO_CHECK_GEOFENCE");
      getContext().sendBroadcast(geofenceIntent);

      // Removing first keeps at most one pending run. Repeated calls within the minute push the
      // check back instead of stacking runs.
      handler.removeCallbacks(checkTask);
      // Normally the check is delayed by 60 seconds. A false wifiRightAware gives one immediate
      // run and restores the delayed behaviour for later calls.
      if (wifiRightAware)
      {
         handler.postDelayed(checkTask, checkIntervalMs);
      }
      else
      {
         Log.logInfo("result", "update wifi success right away");
         wifiRightAware = true;
         handler.post(checkTask);
      }
   }

   /**
    * Builds every receiver and the check task up front; none is registered until attach.
    */
   public WifiNetworkPolicy()
   {
      bluetoothReceiver = new BluetoothStateReceiver(this);
      wifiStateReceiver = new WifiStateReceiver(this);
      netPolicyReceiver = new NetPolicyReceiver(this);
      // register location update receiver
      locationUpdateReceiver = new WifiRuleReceiver(this);
      desktopReceiver = new DesktopChangeReceiver(this);
      checkTask = new WifiRuleTask(this);
   }

   private void registerConnectivityReceiver()
   {
      if (connectivityReceiver == null)
      {
         connectivityReceiver = new ConnectivityReceiver(this);
         IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
         getContext().registerReceiver(connectivityReceiver, intentFilter);
      }
   }

   private void unregisterConnectivityReceiver()
   {
      if (connectivityReceiver != null)
      {
         getContext().unregisterReceiver(connectivityReceiver);
         connectivityReceiver = null;
      }
   }

   /**
    * Wi-Fi state and connectivity receivers use plain registration, while the app's own actions go
    * through registerAppReceiver. bluetoothReceiver is handled separately by applyBluetoothPolicy.
    */
   private void registerReceivers()
   {
      IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      getContext().registerReceiver(wifiStateReceiver, wifiFilter);

      IntentFilter disableNetPolicyFile = new IntentFilter("com.garsadex.vpn.client.service.action.DISABLE_NET_POLICY");
      registerAppReceiver(netPolicyReceiver, disableNetPolicyFile);
      IntentFilter netUpdateIntentFilter = new IntentFilter("com.garsadex.vpn.client.service.action.LOCATION_UPDATE");
      registerAppReceiver(locationUpdateReceiver, netUpdateIntentFilter);

      IntentFilter desktopIntentFilter = new IntentFilter("com.garsadex.vpn.client.service.action.DESKTOP_CHANGED");
      registerAppReceiver(desktopReceiver, desktopIntentFilter);

      // net receive
      registerConnectivityReceiver();
   }

   /**
    * On Android 13 (TIRAMISU) and later these receivers are registered not exported, so other
    * apps' broadcasts do not reach them.
    */
   private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
   {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
         getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      }
      else
      {
         getContext().registerReceiver(receiver, filter);
      }
   }

   /**
    * Must follow registerReceivers, since unregisterReceiver throws for a receiver that is not
    * registered.
    */
   private void unregisterReceivers()
   {
      getContext().unregisterReceiver(wifiStateReceiver);
      getContext().unregisterReceiver(netPolicyReceiver);
      getContext().unregisterReceiver(locationUpdateReceiver);
      getContext().unregisterReceiver(desktopReceiver);
      // net receive
      unregisterConnectivityReceiver();
   }

   @Override
   public void attach(Context context, DesktopModeCallback callback)
   {
      super.attach(context, callback);

      final WifiManager wifiManager = (WifiManager)(context.getSystemService(Context.WIFI_SERVICE));
      this.wifiManager = wifiManager;

      registerReceivers();

      resolver = getContext().getContentResolver();
      // process roaming
      roamingObserver = new RoamingObserver(this, null);
      resolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.DATA_ROAMING), true, roamingObserver);

      // Built only once, so a second attach keeps the first list.
      if (restrictions == null)
      {
         restrictions = new ArrayList <SimpleEntry <Long, String>> (10);
         // On devices whose brand matches this check, the tethering entry is left out, so bit 8
         // neither adds nor clears that restriction there.
         if (Build.BRAND != null && Build.BRAND.equalsIgnoreCase("Meizu"))
         {
            Log.logInfoFormat("DPMNet", "DisableSetMobHotspot not supported for Meizu phones");
         }
         else
         {
            restrictions.add(new SimpleEntry <Long, String> (8L, UserManager.DISALLOW_CONFIG_TETHERING));
         }
         restrictions.add(new SimpleEntry <Long, String> (32L, UserManager.DISALLOW_CONFIG_CELL_BROADCASTS));
      }
   }

   @Override
   public void start()
   {
      super.start();
   }

   @Override
   public void stop()
   {
      Log.logInfo("DPMNet", "clear policy");
      // Receivers and the roaming observer are removed before settings are reset, so none of them
      // re-applies a restriction during teardown.
      unregisterReceivers();

      resolver.unregisterContentObserver(roamingObserver);

      try
      {
         // Roaming is allowed again whatever roamingBlocked was, and every listed restriction is
         // cleared. The Wi-Fi mode and whitelist are reset on both the normal and the failure
         // path.
         devicePolicyManager.setGlobalSetting(adminComponent, Settings.Global.DATA_ROAMING, "1");
         for (SimpleEntry <Long, String> map : restrictions)
         {
            devicePolicyManager.clearUserRestriction(adminComponent, map.getValue());
         }

         this.wifiMode = -1;
         this.ssids = null;
         enableWifi();
         clearBluetoothPolicy();
      }
      catch (Exception e)
      {
         Log.logErrorThrowable("DPMNet", "clear policy fail", e);
      }
      finally
      {
         this.wifiMode = -1;
         this.ssids = null;
      }

      super.stop();
   }

   @Override
   public boolean applyConfig(PlistDict config, boolean revert)
   {
      // A null config changes nothing and reports success.
      if (config == null) return true;

      // The whole bit field is replaced, so a bit absent from a new config turns its feature off.
      policyBits = NsUtils.getInt(config, "NetworkSettings");
      try
      {
         if ((policyBits & 1L) != 0)
         {
            roamingBlocked = true;
            // While suspended, only the flag is recorded; NetPolicyReceiver applies it when
            // enforcement resumes.
            if (!policyDisabled)
            {
               Log.logInfo("DPMNet", "disable roaming");
               devicePolicyManager.setGlobalSetting(adminComponent, Settings.Global.DATA_ROAMING, "0"); //disable roaming
            }
         }
         else
         {
            roamingBlocked = false;
            devicePolicyManager.setGlobalSetting(adminComponent, Settings.Global.DATA_ROAMING, "1");
         }

         // Bluetooth is applied regardless of policyDisabled.
         applyBluetoothPolicy();

         if ((policyBits & 4L) != 0)
         {
            mobileNetBlocked = true;
            if (!policyDisabled)
            {
               Log.logInfo("DPMNet", "disable network");
               devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
            }
         }
         else
         {
            mobileNetBlocked = false;
            devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
         }

         // process tethering and cell broadcast restrictions
         for (SimpleEntry <Long, String> rest : restrictions)
         {
            // Example: policyBits 40 (8 | 32) adds both the tethering and cell-broadcast
            // restrictions, while 8 alone adds tethering and clears cell broadcasts.
            if ((policyBits & rest.getKey()) != 0)
            {
               Log.logInfoFormat("DPMNet", "add user restriction,%s", rest.getKey());
               devicePolicyManager.addUserRestriction(adminComponent, rest.getValue());
            }
            else
            {
               devicePolicyManager.clearUserRestriction(adminComponent, rest.getValue());
            }
         }

         // The whitelist bit wins when both Wi-Fi bits are set, e.g. 0xC0 gives mode 2.
         if ((policyBits & 0x80L) != 0)
         {
            wifiMode = 2; // whitelist only
         }
         else if ((policyBits & 0x40L) != 0)
         {
            wifiMode = 1; // wifi disabled
         }
         else
         {
            wifiMode = 0; // no limits
         }

         // Parsed even when the mode is not whitelist; a parse failure leaves the list null.
         ssids = parseSsidList(config);
         Log.logInfo("DPMNet", "update policy fire geo fence");
         // The Wi-Fi mode is not applied here. It takes effect when WifiRuleTask runs
         // applyWifiPolicy, a minute later by default.
         scheduleCheck();
         return true;
      }
      catch (Exception e)
      {
         Log.logErrorThrowable("DPMNet", "set net policy fail", e);
      }

      return false;
   }

   /**
    * Restricts Bluetooth when the 2 bit is set. In the secure desktop its own setting decides
    * instead, with a set bit there meaning Bluetooth is allowed.
    */
   final void applyBluetoothPolicy()
   {
      boolean disableBluetooth = (policyBits & 2L) != 0;
      if (SecureDesktopPolicy.isSecureDesktopActive())
      {
         Log.logInfoFormat("DPMNet", "in secure , bluetooth:%b",
                            SecureDesktopPolicy.isNetSettingBit2Set());
         disableBluetooth = !SecureDesktopPolicy.isNetSettingBit2Set();
      }

      if (!disableBluetooth)
      {
         clearBluetoothPolicy();
      }
      else
      {
         Log.logInfo("DPMNet", "disable bluetooth");
         devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_BLUETOOTH);

         // On a device without Bluetooth, only the configuration restriction is added.
         if (BluetoothHelper.isBluetoothSupported())
         {
            if (BluetoothHelper.isBluetoothEnabled())
            {
               // disable bluetooth in case it has already been started
               BluetoothHelper.disableBluetooth();
            }

            // Registration happens once however often the policy is applied; clearBluetoothPolicy
            // resets the flag when it unregisters.
            if (!bluetoothReceiverRegistered)
            {
               IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
               getContext().registerReceiver(bluetoothReceiver, stateChangeFilter);
            }

            bluetoothReceiverRegistered = true;
         }
         else
         {
            Log.logInfo("DPMNet", "Not support Bluetooth!");
         }
      }
   }

   /**
    * Lifts the Bluetooth restriction and stops watching adapter state; it does not switch
    * Bluetooth back on.
    */
   private void clearBluetoothPolicy()
   {
      devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_BLUETOOTH);
      if (BluetoothHelper.isBluetoothSupported())
      {
         if (bluetoothReceiverRegistered)
         {
            getContext().unregisterReceiver(bluetoothReceiver);
            bluetoothReceiverRegistered =false;
         }
      }
      else
      {
         Log.logInfo("DPMNet", "Not support Bluetooth!");
      }
   }

   /**
    * Works out an effective Wi-Fi mode from the stored one, then applies it. Returns true without
    * changes while suspended, and false only when applying threw.
    */
   final boolean applyWifiPolicy()
   {
      if (policyDisabled)
      {
         return true;
      }

      // consider of current wifi state
      int wifiModeInner = wifiMode;
      // The secure desktop takes priority over the geofence result. Only outside it does the
      // location permission override the configured mode.
      GeoFenceOperation instance = GeoFenceOperation.getInstance();
      // Result 1 relaxes the mode to no limits unless whitelist mode is set, and 2 forces Wi-Fi
      // off; any other value keeps the configured mode.
      int gpsWiFiStat = instance.checkPermission(32);
      if (SecureDesktopPolicy.isSecureDesktopActive())
      {
         // In the secure desktop Wi-Fi is off unless its own bit allows it. When allowed,
         // whitelist mode is kept and any other mode becomes no limits.
         if (!SecureDesktopPolicy.isNetSettingBit40Set())
         {
            wifiModeInner = 1;
            Log.logInfo("DPMNet", "in secure desktop, wifi disbale");
         }
         else
         {
            Log.logInfo("DPMNet", "in secure desktop, wifi enable");

            if (wifiMode == 2)
            {
               wifiModeInner = wifiMode;
            }
            else
            {
               wifiModeInner = 0;
            }
         }
      }
      else if (gpsWiFiStat == 1
            || gpsWiFiStat == 2)
      {
         Log.logInfoFormat("DPMNet", "location wifi perm:%d", gpsWiFiStat);
         if (gpsWiFiStat == 1)
         {
            if (wifiMode == 2)
            {
               wifiModeInner = wifiMode;
            }
            else
            {
               wifiModeInner = 0;
            }

         }
         else if (gpsWiFiStat == 2)
         {
            wifiModeInner = 1;
         }
      }
      Log.logInfoFormat("DPMNet", "wifi state:%d", wifiMode);

      try
      {
         // Example: configured mode 1 with geofence result 1 becomes 0, so Wi-Fi is re-enabled
         // despite the 0x40 bit.
         if (wifiModeInner == 1)
         {
            Log.logInfo("DPMNet", "disable wifi");

            disableWifi();
            return true;
         }

         else if (wifiModeInner == 0)
         {
            Log.logInfo("DPMNet", "enable wifi with no limits");
            enableWifi();
            return true;
         }

         else if (wifiModeInner == 2)
         {
            // A null list comes from stop or a failed parse. An empty list instead reaches
            // limitWifiToSsids and removes every saved network.
            if (ssids == null)
            {
               Log.logInfoFormat("DPMNet", "wifi ssid list is null, so disable wifi");
               disableWifi();
               return true;
            }
            else
            {
               Log.logInfo("DPMNet", "limit wifi to following ssid list");
               Log.logInfo("DPMNet", "==========SSID LIST BEGIN==========");
               for (String ssid : ssids)
               {
                  Log.logInfoFormat("DPMNet", "ssid:%s.", ssid);
               }
               Log.logInfo("DPMNet", "==========SSID LIST END==========");

               limitWifiToSsids();
               return true;
            }
         }

         else
         {
            // Mode -1, before any config is applied, ends here and still counts as success.
            Log.logErrorFormat("DPMNet", "error wifi state:%d", wifiMode);
            return true;

         }
      }

      catch (Exception e)
      {
         Log.logErrorThrowable("DPMNet", "set wifi rule fail", e);
      }
      return false;
   }

   /**
    * Blocks Wi-Fi by forgetting saved networks and then restricting Wi-Fi configuration.
    */
   final void disableWifi()
   {
      // Cleared before the removals and added back at the end, so the restriction ends up set
      // whatever its earlier state.
      devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_WIFI);
      List <WifiConfiguration> configsLst = wifiManager.getConfiguredNetworks();
      if (configsLst != null)
      {
         for (WifiConfiguration config : configsLst)
         {
            // Only networks not already in DISABLED status are removed.
            if (config.status != WifiConfiguration.Status.DISABLED)
            {
               wifiManager.removeNetwork(config.networkId);
            }
         }
      }

      Log.logInfo("DPMNet", "dpm disable wifi");
      devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_WIFI);
   }

   /**
    * Lifts the Wi-Fi restriction. If it had been in place and Wi-Fi is on, the radio is cycled off
    * and on.
    */
   final void enableWifi()
   {
      // restart wifi if the restriction was in effect before
      UserManager uManager = (UserManager)getContext().getSystemService(Context.USER_SERVICE);
      // Read before the clear so the earlier restriction state is known.
      boolean userDisalowWifi = uManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI);
      devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_WIFI);

      if (userDisalowWifi && wifiManager.isWifiEnabled())
      {
         Log.logInfo("DPMNet", "wifi disable and wifi enable");
         wifiManager.setWifiEnabled(false);
         wifiManager.setWifiEnabled(true);
      }
   }

   /**
    * Keeps only saved networks whose quoted SSID is on the whitelist. With Wi-Fi off it returns
    * after lifting the restriction and removes nothing.
    */
   final void limitWifiToSsids()
   {
      // Unlike disableWifi, this leaves the configuration restriction lifted afterwards.
      devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_CONFIG_WIFI);
      if (!wifiManager.isWifiEnabled())
      {
         Log.logInfo("DPMNet", "limitSSID wifi is not enable");
         return;
      }

      if (ssids == null)
      {
         ssids = new ArrayList <String> ();
      }

      List <WifiConfiguration> wifis = wifiManager.getConfiguredNetworks();
      if (wifis != null)
      {
         for (WifiConfiguration config : wifis)
         {
            // config.SSID is compared as stored, which is why whitelist entries carry the
            // surrounding quotes added in parseSsidList.
            if (ssids.indexOf(config.SSID) < 0)
            {
               Log.logInfoFormat("DPMNet", "remove network:%s.", config.SSID);
               wifiManager.removeNetwork(config.networkId);
            }
         }
      }
   }

   /**
    * Reads the WifiList array of dicts and returns each SSID trimmed and wrapped in double quotes,
    * so " Office " becomes "Office" with quotes. A missing array gives an empty list, and any
    * error gives null.
    */
   private ArrayList<String> parseSsidList(PlistDict config)
   {
      assert(config != null);
      try
      {
         PlistArray array = (PlistArray) config.get("WifiList", new ConfigItem[0]);
         if (array != null)
         {
            ArrayList<String> arrayList = new ArrayList <String> ();
            ConfigItem[] nsAssistItems = array.getItems();
            for (ConfigItem item : nsAssistItems)
            {
               String wifiSsid = NsUtils.getString((PlistDict)item, "SSID");
               // An exception on any entry, such as a non-dict item failing the cast, discards the
               // whole list via the catch.
               arrayList.add("\"" + wifiSsid.trim() + "\"");
            }

            return arrayList;
         }
         else
         {
            return new ArrayList <String> ();
         }
      }
      catch (Exception e)
      {
         Log.logErrorThrowable("DPMNet", "parse wifi ssid fail", e);
         return null;
      }
   }
}
