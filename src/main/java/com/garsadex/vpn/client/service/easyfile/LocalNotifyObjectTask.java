/*
 * Runnable that hands a result object of a given type to LocalFM's listener, which must be set
 * when it runs.
 */
package com.garsadex.vpn.client.service.easyfile;

class LocalNotifyObjectTask implements Runnable {
    final LocalFM fileManager;
    final int resultType;
    final Object obj;

    LocalNotifyObjectTask(LocalFM lfm, int rt, Object obj) {
        fileManager = lfm;
        resultType = rt;
        this.obj = obj;
    }

    @Override
    public void run() {
        fileManager.mListener.onResult(resultType, obj);
    }
}
