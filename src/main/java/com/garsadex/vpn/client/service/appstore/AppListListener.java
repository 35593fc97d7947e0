/*
 * Callback for app list changes, plus the message code that triggers it.
 */
package com.garsadex.vpn.client.service.appstore;

public interface AppListListener {
    void onAppListChanged(AppListManager manager);

    int MSG_APP_LIST_CHANGED = 101; //应用列表变更
}
