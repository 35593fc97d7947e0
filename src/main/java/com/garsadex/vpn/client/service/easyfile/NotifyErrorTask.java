/*
 * Runnable that reports status 131 under result type 8 to LocalFM's listener.
 */
package com.garsadex.vpn.client.service.easyfile;

class NotifyErrorTask implements Runnable {
    final LocalFM fileManager;

    NotifyErrorTask(LocalFM lfm) {
        fileManager = lfm;
    }

    @Override
    public void run() {
        fileManager.mListener.onStatusChanged(8, 131);
    }

}
