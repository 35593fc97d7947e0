/*
 * Reports progress by calling the listener's onStatusChanged with task ID 4 and the progress value
 * as the status.
 */
package com.garsadex.vpn.client.service.easyfile;

class NotifyProgressTask implements Runnable {
    final CloudFM fileManager;
    final int progress;

    NotifyProgressTask(CloudFM filemanager, int progress){
        fileManager = filemanager;
        this.progress = progress;
    }

    @Override
    public void run() {
        fileManager.mListener.onStatusChanged(4, progress);
    }
}
