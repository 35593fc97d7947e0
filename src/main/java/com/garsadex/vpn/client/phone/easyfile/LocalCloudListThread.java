/*
 * Lists a directory in the background for the local-file screen. run builds a new CloudFM with the
 * activity in both constructor slots, initialises it and lists the item's path.
 */
package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

class LocalCloudListThread extends Thread
{
    /**
     * <p>当前EsLocalFileActivity activity.</p> 
     */
    final EsLocalFileActivity activity;
    
    /**
     * <p>当前FileEntry item.</p> 
     */
    final FileEntry item;

    LocalCloudListThread(EsLocalFileActivity activity, FileEntry item)
    {
        this.activity = activity;
        this.item = item;
    }

    public void run()
    {
        CloudFM localCloudFM = new CloudFM(activity, activity);
        // init runs on each new instance before listDirectory is called.
        localCloudFM.init();
        localCloudFM.listDirectory(item.getPath(), true);
    }
}
