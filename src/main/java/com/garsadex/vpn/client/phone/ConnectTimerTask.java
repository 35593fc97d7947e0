/*
 * Timer task that, each time it fires on the timer's own thread, posts a ConnectTimerRunnable to
 * the activity's UI thread so checkNetworkType runs there.
 */
package com.garsadex.vpn.client.phone;

import java.util.TimerTask;

class ConnectTimerTask extends TimerTask {
    final ConnectActivity activity;

    ConnectTimerTask(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        this.activity.runOnUiThread(new ConnectTimerRunnable(this));
    }
}
