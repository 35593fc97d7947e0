package com.garsadex.vpn.l3vpn.service;

import java.util.Comparator;

/**
 * Orders dotted IPv4 strings by numeric value; equal addresses compare as 0.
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
        return Long.compare(RouteManager.ipToLong(ip1), RouteManager.ipToLong(ip2));
    }

    final RouteManager manager;
}
