/*
 * Posted to the main handler by requestRefresh; asks the remote service to refresh if it is
 * connected, and ignores any RemoteException.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.RemoteException;

class RefreshTask implements Runnable {

    final LocalMdmManager manager;

    RefreshTask(LocalMdmManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if(manager.remoteService != null){
            try {
                manager.remoteService.refresh();
            } catch (RemoteException ignored) {
            }
        }
    }
}
