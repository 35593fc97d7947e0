/*
 * Cancels, through the UpdateManager singleton, the update task whose id DownloadApkFragment holds
 * in taskId; that id must be set before this runs.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.update.UpdateManager;

class DownloadApkRunnable implements Runnable {
    final DownloadApkFragment fragment;

    DownloadApkRunnable(DownloadApkFragment downloadApkFragment) {
        this.fragment = downloadApkFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        UpdateManager.getInstance().cancel(this.fragment.taskId);
    }
}
