/*
 * Single-method callback taking a NetworkInfo and a connected flag.
 */
package com.garsadex.vpn.client.service.netmonitor;

import android.net.NetworkInfo;

public interface NetworkListener
{
      void onNetworkChanged(NetworkInfo info, boolean connected);
}
