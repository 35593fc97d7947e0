/*
 * Process-wide monitor reached through getInstance that, on start, registers one broadcast
 * receiver for connectivity changes and Wi-Fi state changes on the application context. Listener
 * registration and removal are forwarded to that receiver, so start must run first; until then
 * each of the four calls logs an error and returns false. A repeated start keeps the first
 * receiver and only refreshes the stored context.
 */
package com.garsadex.vpn.client.service.netmonitor;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.garsadex.vpn.client.service.logging.AppLog;

public class NetworkMonitor
{
      private Context context;
      private NetworkMonitorReceiver receiver = null;

      /**
       * Package-private, so code outside this package reaches the monitor only through
       * getInstance.
       */
      NetworkMonitor()
      {

      }

      public static final NetworkMonitor getInstance()
      {
            return NetworkMonitorHolder.INSTANCE;
      }

      public void start(Context ctx)
      {
            // The application context outlives any Activity, so the receiver registered on it is
            // not bound to an Activity's lifetime.
            context = ctx.getApplicationContext();

            // Registering only once keeps a single receiver, so listeners added earlier stay
            // attached across repeated start calls.
            if (receiver == null)
            {
                  receiver = new NetworkMonitorReceiver();

                  IntentFilter filter = new IntentFilter();
                  filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                  filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                  context.registerReceiver(receiver, filter);
            }
      }

      //注册网络监听
      public boolean registerNetworkListener(NetworkListener listener)
      {
            // Fails when start has not run yet, as well as for a null listener; otherwise the
            // receiver's own result is passed back.
            if (listener == null || receiver == null)
            {
                  AppLog.error("NetworkMonitor", "Register network monitor fail, NetworkListener is null");
                  return false;
            }
            return receiver.addNetworkListener(listener);
      }

      //取消网络监听
      public boolean unregisterNetworkListener(NetworkListener listener)
      {
            if (listener == null || receiver == null)
            {
                  AppLog.error("NetworkMonitor", "Unregister network monitor fail, NetworkListener is null");
                  return false;
            }
            return receiver.removeNetworkListener(listener);
      }

      //注册wifi状态监听
      public boolean registerWifiListener(WiFiStateListener wifiStateListener)
      {
            if (wifiStateListener == null || receiver == null)
            {
                  AppLog.error("NetworkMonitor", "Register wifi change listener fail, WiFiStateListener is null");
                  return false;
            }
            return receiver.addWifiStateListener(wifiStateListener);
      }

      //取消wifi状态监听
      public boolean unregisterWifiListener(WiFiStateListener wifiStateListener)
      {
            if (wifiStateListener == null || receiver == null)
            {
                  AppLog.error("NetworkMonitor", "Unregister wifi change listener fail, WiFiStateListener is null");
                  return false;
            }
            return receiver.removeWifiStateListener(wifiStateListener);
      }
}
