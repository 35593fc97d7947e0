/*
 * Removes dialog 10 and cancels, through the UpdateManager singleton, the task whose id
 * ConnectActivity holds in updateTaskId.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.update.UpdateManager;

class ConnectUpdateCheckRunnable implements Runnable {
    final ConnectActivity activity;

    ConnectUpdateCheckRunnable(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.removeDialog(10);
        UpdateManager.getInstance().cancel(this.activity.updateTaskId);
    }
}
