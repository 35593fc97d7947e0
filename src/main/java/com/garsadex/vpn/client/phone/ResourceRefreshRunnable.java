/*
 * Runs on the UI thread for ResourceRefreshTimerTask and calls onEthStateChanged(false) on that
 * task's activity.
 */
package com.garsadex.vpn.client.phone;

/**
 * 在UI线程刷新状态面板
 */
class ResourceRefreshRunnable implements Runnable {
    final ResourceRefreshTimerTask task;
    ResourceRefreshRunnable(ResourceRefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.onEthStateChanged(false);
    }
}
