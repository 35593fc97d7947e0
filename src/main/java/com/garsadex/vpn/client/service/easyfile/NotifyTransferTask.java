/*
 * Runnable that passes a transfer status pair to TransferFM's listener and does nothing if no
 * listener is set when it runs.
 */
package com.garsadex.vpn.client.service.easyfile;

/*
 *  Notify transfer status changed.
 */
class NotifyTransferTask implements Runnable {
    final TransferFM transferFm;
    final int resultType;
    final int resultValue;

    NotifyTransferTask(TransferFM lfm, int rt, int rv) {
        transferFm = lfm;
        resultType = rt;
        resultValue = rv;
    }

    @Override
    public void run() {
        if(transferFm.mListener != null) {
            transferFm.mListener.onStatusChanged(resultType, resultValue);
        }
    }
}
