/*
 * Reports an error code by calling the listener's onStatusChanged with task ID 2 and that code as
 * the status.
 */
package com.garsadex.vpn.client.service.easyfile;

class NotifyResultTask implements Runnable {
    final CloudFM fileManager;
    final int errorCode;
    NotifyResultTask(CloudFM filemanager, int errorCode){
        fileManager = filemanager;
        this.errorCode = errorCode;
    }
    @Override
    public void run() {
        fileManager.mListener.onStatusChanged(2, errorCode);
    }
}
