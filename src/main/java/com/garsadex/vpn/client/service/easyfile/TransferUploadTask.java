/*
 * Runnable that fetches the pending entry for type 1 from the TransferFM and passes it to
 * startUploadNext.
 */
package com.garsadex.vpn.client.service.easyfile;

class TransferUploadTask implements Runnable  // 取下一个待上传任务并开始上传
{
    final TransferFM transferFm;

    TransferUploadTask(TransferFM transferFM)
    {
        transferFm = transferFM;
    }

    @Override
    public void run()
    {
        FileEntry entry = transferFm.getPenddingTask(1);
        transferFm.startUploadNext(entry);
    }
}
