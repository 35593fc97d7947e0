/*
 * Periodically refreshes ResourceTabActivity's state. Each Timer tick posts a
 * ResourceRefreshRunnable through runOnUiThread, because the timer thread must not touch views.
 */
package com.garsadex.vpn.client.phone;

import java.util.TimerTask;

/**
 *
 * 刷新状态定时器任务
 */
class ResourceRefreshTimerTask extends TimerTask {
    final ResourceTabActivity activity;
    ResourceRefreshTimerTask(ResourceTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ResourceRefreshRunnable(this));
    }
}
