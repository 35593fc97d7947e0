/*
 * UI-thread half of ConnectTimerTask: it calls checkNetworkType on the activity held by that task.
 */
package com.garsadex.vpn.client.phone;

class ConnectTimerRunnable implements Runnable {
    final ConnectTimerTask task;

    ConnectTimerRunnable(ConnectTimerTask connectTimerTask) {
        this.task = connectTimerTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.activity.checkNetworkType();
    }
}
