/*
 * Removes dialog 10 and then, only if ConnectActivity's envDetectRequested flag is clear, shows
 * dialog 3 in its place.
 */
package com.garsadex.vpn.client.phone;

class ConnectShowHintRunnable implements Runnable {
    final ConnectActivity activity;

    ConnectShowHintRunnable(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.removeDialog(10);
        if (!this.activity.envDetectRequested) {
            this.activity.showDialog(3);
        }
    }
}
