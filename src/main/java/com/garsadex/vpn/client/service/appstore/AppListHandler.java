/*
 * Delivers list-change notices on the looper it is built with, which is the main looper in
 * AppListManager, so listeners run on that thread. It holds the manager weakly and ignores
 * messages once the manager is collected. For MSG_APP_LIST_CHANGED it calls every listener still
 * alive, skipping cleared references without pruning them.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class AppListHandler extends Handler {
    private WeakReference<AppListManager> manager;

    public AppListHandler(Looper looper, AppListManager manager) {
        super(looper);
        this.manager = new WeakReference<AppListManager>(manager);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AppListManager manager = this.manager.get();
        if (manager == null) return;

        switch (msg.what) {
            case AppListListener.MSG_APP_LIST_CHANGED:
                for (WeakReference<AppListListener> ref : manager.listeners) {
                    AppListListener obj = ref.get();
                    if (obj != null) {
                        obj.onAppListChanged(manager);
                    }
                }
                break;

            default:
                break;
        }
    }
}
