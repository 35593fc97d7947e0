/*
 * Delivers a payload as given to the listener's onResult, with the stored state as the task ID and
 * no sorting or copying.
 */
package com.garsadex.vpn.client.service.easyfile;

class NotifyObjectTask implements Runnable {
    final CloudFM fileManager;
    final int state;
    final Object payload;
    NotifyObjectTask(CloudFM filemanager, int state, Object payload){
        fileManager = filemanager;
        this.state = state;
        this.payload = payload;
    }
    @Override
    public void run() {
        fileManager.mListener.onResult(state, payload);
    }
}
