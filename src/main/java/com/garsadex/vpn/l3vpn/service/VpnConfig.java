/*
 * Mutable holder of the settings that VpnTunnel.establish receives. All fields are public and are
 * read or written directly.
 */
package com.garsadex.vpn.l3vpn.service;

import android.util.Pair;

import java.util.List;

public class VpnConfig {
    public VpnConfig() {
        virtualIp = null;
        routes = null;
        dnsServers = null;
        // Stays LAUNCH_TYPE_LAST until set, which makes toString print neither app list.
        netType = NetType.LAUNCH_TYPE_LAST;
        sessionName = "Example Session";
        // Default MTU of 0x578, that is 1400.
        mtu = 0x578;
        allowedApps = null;
        disallowedApps = null;
    }

    /**
     * Only virtualIp, routes and sessionName are required; dnsServers and both app lists may stay
     * null.
     */
    public boolean isValid() {
        if (virtualIp == null || routes == null || sessionName == null)
            return false;
        else
            return true;
    }

    public String toString() {
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("virtual ip = " + virtualIp).append("\n");
        stringBuilder.append("mtu = " + mtu).append("\n");
        stringBuilder.append("session = " + sessionName).append("\n");
        stringBuilder.append("Dns Server:").append("\n");
        // The loop guard skips null lists, and each entry is followed by a comma, leaving a
        // trailing one.
        for (i = 0; dnsServers != null && i < dnsServers.size(); i++) {
            stringBuilder.append(dnsServers.get(i)).append(",");
        }
        stringBuilder.append("\n");
        stringBuilder.append("Routes:").append("\n");
        for (i = 0; routes != null && i < routes.size(); i++) {
            Pair<String, String> route = routes.get(i);
            stringBuilder.append("ip:")
                    .append(route.first).append(":").append(route.second).append(",");
        }
        stringBuilder.append("\n");
        // Allowed apps are printed only for NET_TYPE_ISOLATION, and disallowed apps only for
        // NET_TYPE_VPN.
        if (netType == NetType.NET_TYPE_ISOLATION) {
            stringBuilder.append("allowedAppliocation:").append("\n");
            for (i = 0; allowedApps != null && i < allowedApps.size(); i++) {
                stringBuilder.append(allowedApps.get(i)).append(",");
            }
        }
        if (netType == NetType.NET_TYPE_VPN) {
            stringBuilder.append("disallowedAppliocation:").append("\n");
            for (i = 0; disallowedApps != null && i < disallowedApps.size(); i++) {
                stringBuilder.append(disallowedApps.get(i)).append(",");
            }
        }

        return stringBuilder.toString();
    }

    // ip
    public String virtualIp;
    public int mtu;
    public String sessionName;
    public List<String> dnsServers;
    // address ranges as (from, to) pairs
    public List<Pair<String, String>> routes;
    public NetType netType;
    public List<String> allowedApps;
    public List<String> disallowedApps;
}
