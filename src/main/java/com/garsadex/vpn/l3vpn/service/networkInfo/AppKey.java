/*
 * Pairs an app's display name with its package name for sorting.
 */
package com.garsadex.vpn.l3vpn.service.networkInfo;

class AppKey
{
    final String appName;
    final String pkgName;

    public AppKey(String appName, String pkgName)
    {
        this.appName = appName;
        this.pkgName = pkgName;
    }
}
