/*
 * Runs AppInfoUtils.syncAppList on a background executor thread and returns no result.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.AsyncTask;

class AppListSyncTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... args) {
        AppInfoUtils.syncAppList();
        return null;
    }
}
