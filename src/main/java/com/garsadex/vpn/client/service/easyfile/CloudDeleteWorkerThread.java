/*
 * Thread that deletes cloud files off the caller's thread by creating a CloudFM from the
 * TransferFM's context and listener and deleting the stored list.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.util.ArrayList;

class CloudDeleteWorkerThread extends Thread
{
    final TransferFM transferFm;
    final ArrayList files;

    CloudDeleteWorkerThread(TransferFM transferFM, ArrayList arraylist)
    {
        super();
        transferFm = transferFM;
        files = arraylist;
    }

    public void run()
    {
        (new CloudFM(transferFm.mContext, transferFm.mListener)).deleteFile(files);
    }
}
