package com.garsadex.vpn.client.phone.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that a pushed app list changed the store (ACTION_PUSH_APP_UPDATED) and loads the list
 * again; the activity redraws when the list manager reports the change.
 */
class PushReceiver extends BroadcastReceiver {
    final AppStoreActivity activity;

    PushReceiver(AppStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.appList != null) {
            activity.appList.refreshAppList();
        }
        activity.refreshUi();
    }
}
