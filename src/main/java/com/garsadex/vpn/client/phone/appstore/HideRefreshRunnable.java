/*
 * Runnable that stops the activity's refresh indicator; it touches a view, so run it on the UI
 * thread.
 */
package com.garsadex.vpn.client.phone.appstore;

class HideRefreshRunnable implements Runnable {
    final AppStoreActivity activity;

    HideRefreshRunnable(AppStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshLayout.setRefreshing(false);
    }
}
