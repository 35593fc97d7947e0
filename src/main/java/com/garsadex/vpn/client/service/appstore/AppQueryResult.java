package com.garsadex.vpn.client.service.appstore;

/**
 * What AppInfoUtils.queryAppInfo found out about an installed package: status is 0 for an
 * installed secure app, 1 when it is also in the store list under the asked SSO id, and negative
 * when the package is not installed (-1) or not a secure app (-2).
 */
public class AppQueryResult {

    public static final int NOT_INSTALLED = -1;

    public static final int NOT_SECURE = -2;

    public final String packageName;

    public final int status;

    /** The store entry with the asked SSO id and package, or null. */
    public final StoreAppInfo appInfo;

    AppQueryResult(String packageName, int status, StoreAppInfo appInfo) {
        this.packageName = packageName;
        this.status = status;
        this.appInfo = appInfo;
    }
}
