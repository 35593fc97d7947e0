/*
 * Orders app entries by their time field, newest first.
 */
package com.garsadex.vpn.client.service.appstore;

import java.util.Comparator;

final class AppTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        AppEntry itemA = (AppEntry) o1;
        AppEntry itemB = (AppEntry) o2;

        return compareByInstallTime(itemA, itemB);
    }

    public int compareByInstallTime(AppEntry itemA, AppEntry itemB) {
        // A larger time sorts earlier: times 9 and 5 give a diff of 4, and the -1 places the first
        // entry ahead.
        long diff = itemA.appInfo.time - itemB.appInfo.time;
        if (diff < 0)
            return 1;
        if (diff > 0)
            return -1;

        return 0;
    }
}
