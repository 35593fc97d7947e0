/*
 * Runnable that takes the pending entry for type 0 from the TransferFM and passes it to
 * startDownloadNext to begin the next download.
 */
package com.garsadex.vpn.client.service.easyfile;

class TransferDownloadTask implements Runnable
{
    final TransferFM transferFm;

    TransferDownloadTask(TransferFM transferFM)
    {
        transferFm = transferFM;
    }
    @Override
    public void run()
    {
        FileEntry entry = transferFm.getPenddingTask(0);
        transferFm.startDownloadNext(entry);
    }
}
