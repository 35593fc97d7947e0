/*
 * Forwards a request ID and an error code unchanged to the listener's onStatusChanged; the fields
 * named state and value hold them.
 */
package com.garsadex.vpn.client.service.easyfile;

class NotifyIntTask implements Runnable {
    final CloudFM fileManager;
    final int state;
    final int value;

    NotifyIntTask(CloudFM fileManager, int requestId, int errCode){
        this.fileManager = fileManager;
        this.state = requestId;
        this.value = errCode;
    }
    @Override
    public void run() {
        fileManager.mListener.onStatusChanged(state, value);
    }
}
