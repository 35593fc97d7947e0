/*
 * Reports a failure by calling the shared listener's onStatusChanged with task ID 6 and the stored
 * error code as the status.
 */
package com.garsadex.vpn.client.service.easyfile;

class NotifyFailureTask implements Runnable {
    final CloudFM fileManager;
    final int errorCode;
    NotifyFailureTask(CloudFM filemanager, int code){
        fileManager = filemanager;
        errorCode = code;
    }
    @Override
    public void run() {
        fileManager.mListener.onStatusChanged(
                6,
                errorCode);
    }
}
