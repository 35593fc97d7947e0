/*
 * Orders AppKey objects by app name, then package name, ignoring case. compare casts both
 * arguments, so any other type throws ClassCastException, and a null name throws
 * NullPointerException.
 */
package com.garsadex.vpn.l3vpn.service.networkInfo;

import java.util.Comparator;

final class ConnectionComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        AppKey k1 = (AppKey) o1;
        AppKey k2 = (AppKey) o2;
        return compareKeys(k1, k2);
    }

    //先按应用名字母升序排列，应用名相同时按包名字母升序排列
    public int compareKeys(AppKey k1, AppKey k2)
    {
        int gt = k1.appName.compareToIgnoreCase(k2.appName);
        if (gt == 0)
        {
            gt = k1.pkgName.compareToIgnoreCase(k2.pkgName);
        }
        return gt;
    }
}
