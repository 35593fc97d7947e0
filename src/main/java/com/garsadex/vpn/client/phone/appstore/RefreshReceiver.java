/*
 * Broadcast receiver that refreshes the activity's UI on every intent it receives; which
 * broadcasts arrive depends on how it is registered.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知更新列表的receiver
 */
class RefreshReceiver extends BroadcastReceiver {
    final AppStoreActivity activity;

    RefreshReceiver(AppStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshUi();
    }
}
