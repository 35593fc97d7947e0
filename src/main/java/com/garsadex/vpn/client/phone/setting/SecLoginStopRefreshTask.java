/*
 * Runnable that turns off the refreshing indicator of SecLoginActivity's swipe layout.
 */
package com.garsadex.vpn.client.phone.setting;

class SecLoginStopRefreshTask implements Runnable {
    final SecLoginActivity activity;

    SecLoginStopRefreshTask(SecLoginActivity secLoginActivity) {
        this.activity = secLoginActivity;
    }

    @Override
    public void run() {
        this.activity.swipeLayout.setRefreshing(false);
    }
}
