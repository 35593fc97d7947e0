/*
 * Runs a cloud delete on its own thread. run builds a new CloudFM from the TransferFM's context
 * and listener and passes it the stored file list.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.util.ArrayList;

class CloudDeleteThread extends Thread
{
    final TransferFM transferFm;
    final ArrayList files;

    CloudDeleteThread(TransferFM transferFM, ArrayList arraylist)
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
