/*
 * Runnable that forwards one status value of a given result type to LocalFM's listener, which must
 * be set when it runs.
 */
package com.garsadex.vpn.client.service.easyfile;

class LocalNotifyIntTask implements Runnable {
    final LocalFM fileManager;
    final int resultType;
    final int value;

    LocalNotifyIntTask(LocalFM lfm, int rt, int value) {
        fileManager = lfm;
        resultType = rt;
        this.value = value;
    }

    @Override
    public void run() {
        fileManager.mListener.onStatusChanged(resultType, value);
    }
}
