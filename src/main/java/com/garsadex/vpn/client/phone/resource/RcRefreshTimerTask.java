/*
 * On each timer tick, passes an RcRefreshRunnable to runOnUiThread, because a TimerTask runs on
 * the Timer's background thread and views may be changed only on the UI thread.
 */
package com.garsadex.vpn.client.phone.resource;

import java.util.TimerTask;

class RcRefreshTimerTask extends TimerTask {

    final RcListActivity activity;

    RcRefreshTimerTask(final RcListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new RcRefreshRunnable(this));
    }

}
