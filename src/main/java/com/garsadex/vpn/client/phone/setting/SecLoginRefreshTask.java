/*
 * Runnable that turns on the refreshing indicator of SecLoginActivity's swipe layout and then
 * calls its onRefresh.
 */
package com.garsadex.vpn.client.phone.setting;

class SecLoginRefreshTask implements Runnable {
    final SecLoginActivity activity;

    SecLoginRefreshTask(SecLoginActivity secLoginActivity) {
        this.activity = secLoginActivity;
    }

    @Override
    public void run() {
        this.activity.swipeLayout.setRefreshing(true);
        this.activity.onRefresh();
    }
}
