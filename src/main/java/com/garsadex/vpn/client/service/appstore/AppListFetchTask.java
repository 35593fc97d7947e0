/*
 * Loads the app list off the main thread and hands it to AppListManager.updateAppList. When
 * offline it skips fetching and passes an empty, offline-flagged result, which makes the manager
 * drop all old entries. onPostExecute runs on the main thread after the update and sets loadState
 * back to NONE, which lets the next loadAppList call through.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Collections;

class AppListFetchTask extends AsyncTask<Void, Void, Void> {
    private final boolean offline;
    final AppListManager manager;

    AppListFetchTask(AppListManager manager, boolean offline) {
        this.manager = manager;
        this.offline = offline;
    }

    @Override
    @NonNull
    protected Void doInBackground(Void... args) {
        AppListResult result = fetchAppList();
        manager.updateAppList(result.apps, result.offline);
        return null;
    }

    private AppListResult fetchAppList() {
        AppListResult result = new AppListResult();
        if (!offline) {
            result.apps = AppInfoUtils.fetchAppList();
        } else {
            Log.logInfo("AppList", "Offline login");
            // 离线登录清除应用列表
            result.apps = Collections.emptyList();
            result.offline = true;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Void result) {
        manager.loadState = AppListManager.State.NONE;
    }
}
