/*
 * Runs on the Timer's own thread, so each refresh is posted to the activity's UI thread as a
 * FavoriteRefreshRunnable.
 */
package com.garsadex.vpn.client.phone.resource;

import java.util.TimerTask;

class FavoriteRefreshTimerTask extends TimerTask {
    final FavoriteActivity activity;
    
    FavoriteRefreshTimerTask(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new FavoriteRefreshRunnable(this));
    }
}
