package com.garsadex.vpn.l3vpn.service;

import java.util.Comparator;

/**
 * Orders dotted IPv4 strings by numeric value. Never returns 0; equal addresses compare as 1.
 */
class IpStringOrderComparator implements Comparator {

    IpStringOrderComparator(RouteManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object ip1, Object ip2) {
        return compareIps((String) ip1, (String) ip2);
    }

    public int compareIps(String ip1, String ip2) {
        return (RouteManager.ipToLong(ip1) < RouteManager.ipToLong(ip2)) ? -1 : 1;
    }

    final RouteManager manager;
}
