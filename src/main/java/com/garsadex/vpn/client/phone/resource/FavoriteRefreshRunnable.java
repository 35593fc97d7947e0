package com.garsadex.vpn.client.phone.resource;

class FavoriteRefreshRunnable implements Runnable {
    private final FavoriteRefreshTimerTask task;

    FavoriteRefreshRunnable(FavoriteRefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread, posted by FavoriteRefreshTimerTask on each timer tick.
        this.task.activity.refreshPcStatus();
    }
}
