package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

/**
 * Lists the item's path through a newly created CloudFM, instead of the activity's fileBrowser.
 */
class PublicCloudListThread extends Thread
{
    /**
     * <p>当前EsPublicFileActivity activity.</p>
     */
    final EsPublicFileActivity activity;
    
    /**
     * <p>当前FileEntry item.</p>
     */
    final FileEntry item;

    /**
     * Instantiates a new public cloud list thread.
     * 构造PublicCloudListThread类的新实例
     * @param activity the activity
     * @param item the item
     */
    PublicCloudListThread(EsPublicFileActivity activity, FileEntry item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        // A new CloudFM is built and initialised on every run, with the activity given for both
        // arguments. init comes before listDirectory.
        CloudFM localCloudFM = new CloudFM(activity, activity);
        localCloudFM.init();
        localCloudFM.listDirectory(item.getPath(), true);
    }
}
