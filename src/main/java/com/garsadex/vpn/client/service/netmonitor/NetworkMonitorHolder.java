package com.garsadex.vpn.client.service.netmonitor;

/**
 * Holds the NetworkMonitor, created on first use.
 */
class NetworkMonitorHolder
{
      static final NetworkMonitor INSTANCE = new NetworkMonitor();
}
