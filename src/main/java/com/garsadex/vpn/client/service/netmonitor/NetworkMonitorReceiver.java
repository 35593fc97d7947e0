package com.garsadex.vpn.client.service.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garsadex.vpn.client.service.logging.AppLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the connectivity and Wi-Fi state broadcasts and hands them to the registered listeners.
 */
class NetworkMonitorReceiver extends BroadcastReceiver
{
      private final CopyOnWriteArrayList<NetworkListener> networkListeners = new CopyOnWriteArrayList<NetworkListener>();
      private final CopyOnWriteArrayList<WiFiStateListener> wifiListeners = new CopyOnWriteArrayList<WiFiStateListener>();

      boolean addNetworkListener(NetworkListener listener)
      {
            return networkListeners.addIfAbsent(listener);
      }

      boolean removeNetworkListener(NetworkListener listener)
      {
            return networkListeners.remove(listener);
      }

      boolean addWifiStateListener(WiFiStateListener listener)
      {
            return wifiListeners.addIfAbsent(listener);
      }

      boolean removeWifiStateListener(WiFiStateListener listener)
      {
            return wifiListeners.remove(listener);
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                  NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                  if (info == null)
                  {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        info = (cm == null) ? null : cm.getActiveNetworkInfo();
                  }
                  if (info == null)
                  {
                        AppLog.warn("NetworkMonitor", "Connectivity changed without network info");
                        return;
                  }
                  // The listeners read this as whether the network is available (OnLineManager's disconnect
                  // branch: a network that went down while it is still available).
                  boolean available = info.isAvailable();
                  for (NetworkListener listener : networkListeners)
                  {
                        listener.onNetworkChanged(info, available);
                  }
            }
            else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
            {
                  int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                  int previous = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                  for (WiFiStateListener listener : wifiListeners)
                  {
                        listener.onNetworkStateChanged(state, previous);
                  }
            }
      }
}
