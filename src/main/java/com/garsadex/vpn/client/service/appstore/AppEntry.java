/*
 * Pairs a store app with its download status; rebuildIndexes resets index to the entry's list
 * position.
 */
package com.garsadex.vpn.client.service.appstore;

public class AppEntry {
    // 当前应用在列表中的位置
    public int index;
    // 应用信息
    public final StoreAppInfo appInfo;
    // 应用状态信息
    public final DownloadInfo status;

    AppEntry(StoreAppInfo appInfo, DownloadInfo status) {
        this.appInfo = appInfo;
        this.status = status;
    }
}
