/*
 * Runnable that shows the refresh indicator and then runs the activity's refresh handler, as a
 * user pull would.
 */
package com.garsadex.vpn.client.phone.appstore;

class RefreshRunnable implements Runnable {
    final AppStoreActivity activity;

    RefreshRunnable(AppStoreActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.refreshLayout.setRefreshing(true);  // 显示下拉动画
        activity.onRefresh();  // 触发下拉动作
    }
}
