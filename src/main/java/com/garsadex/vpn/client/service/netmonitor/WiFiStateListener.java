package com.garsadex.vpn.client.service.netmonitor;

/**
 * Receives Wi-Fi state changes passed on by the monitor's receiver: the new and the previous
 * WifiManager.WIFI_STATE_* value.
 */
public interface WiFiStateListener
{
      void onNetworkStateChanged(int state, int previousState);
}
