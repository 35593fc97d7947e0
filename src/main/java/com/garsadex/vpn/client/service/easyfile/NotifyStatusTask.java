/*
 * Sends the stored error code to onStatusChanged under task ID 2, using whichever mListener the
 * manager holds when run.
 */
package com.garsadex.vpn.client.service.easyfile;

class NotifyStatusTask implements Runnable {
    final CloudFM fileManager;
    final int errorCode;

    NotifyStatusTask(CloudFM fileManager, int errorCode) {
        this.fileManager = fileManager;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        fileManager.mListener.onStatusChanged(2, errorCode);
    }
}
