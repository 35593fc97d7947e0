package com.garsadex.vpn.client.service.appstore;

import java.util.List;

/**
 * Carries a fetched list and its offline flag from fetchAppList to the manager.
 */
class AppListResult {
    List<StoreAppInfo> apps = null;
    boolean offline = false;
}
