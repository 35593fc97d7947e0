/*
 * Runnable that reports status 120 under result type 4 to LocalFM's listener.
 */
package com.garsadex.vpn.client.service.easyfile;

class ScanTimeoutTask implements Runnable {
    final LocalFM fileManager;

    ScanTimeoutTask(LocalFM lfm) {
        fileManager = lfm;
    }

    @Override
    public void run() {
        fileManager.mListener.onStatusChanged(4, 120);
    }
}
