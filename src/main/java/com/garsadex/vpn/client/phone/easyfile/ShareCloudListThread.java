package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

/**
 * Lists the item's path through a newly created CloudFM on its own thread.
 */
class ShareCloudListThread extends Thread
{
    /**
     * <p>当前EsShareActivity activity.</p>
     */
    final EsShareActivity activity;
    
    /**
     * <p>当前FileEntry item.</p>
     */
    final FileEntry item;

    /**
     * Instantiates a new share cloud list thread.
     * 构造ShareCloudListThread类的新实例
     * @param activity the activity
     * @param item the item
     */
    ShareCloudListThread(EsShareActivity activity, FileEntry item)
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
        // A new CloudFM is built on every run, with the activity given for both arguments. init
        // must run before listDirectory.
        CloudFM localCloudFM = new CloudFM(activity, activity);
        localCloudFM.init();
        localCloudFM.listDirectory(item.getPath(), true);
    }
}
