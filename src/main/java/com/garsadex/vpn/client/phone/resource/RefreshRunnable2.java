package com.garsadex.vpn.client.phone.resource;

class RefreshRunnable2 implements Runnable {
    private final RefreshTimerTask2 task;

    RefreshRunnable2(RefreshTimerTask2 task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread, posted by RefreshTimerTask2 on each timer tick.
        this.task.activity.refreshPcStatus();
    }
}
