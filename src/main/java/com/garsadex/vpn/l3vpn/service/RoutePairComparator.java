/*
 * Sorts route pairs for RouteManager.sortRoutes, whose merge step depends on start order. Both
 * endpoints of each pair are parsed again with RouteManager.ipToLong on every comparison.
 */
package com.garsadex.vpn.l3vpn.service;

import android.util.Pair;

import java.util.Comparator;

/**
 * Orders (from, to) pairs by start address, then by end address. Identical pairs compare as 0,
 * and unparsable addresses throw.
 */
class RoutePairComparator implements Comparator {

    RoutePairComparator(RouteManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object pair1, Object pair2) {
        // This is a raw Comparator, so any argument that is not a Pair fails here with
        // ClassCastException.
        return compareRoutes((Pair<String, String>) pair1, (Pair<String, String>) pair2);
    }

    public int compareRoutes(Pair<String, String> route1, Pair<String, String> route2) {
        String from_one = route1.first;
        String to_one = route1.second;

        String from_two = route2.first;
        String to_two = route2.second;

        long one = RouteManager.ipToLong(from_one);
        long two = RouteManager.ipToLong(from_two);
        if (one < two) {
            return -1;
        } else if (one > two) {
            return 1;
        } else {
            return Long.compare(RouteManager.ipToLong(to_one), RouteManager.ipToLong(to_two));
        }

    }

    final RouteManager manager;
}
