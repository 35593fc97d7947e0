package com.garsadex.vpn.client.phone.resource;

import java.util.TimerTask;

class RefreshTimerTask2 extends TimerTask {
    final FavoriteActivity activity;
    
    RefreshTimerTask2(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Timer threads must not touch views, so the refresh is posted to the UI thread.
        activity.runOnUiThread(new RefreshRunnable2(this));
    }
}
