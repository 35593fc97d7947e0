package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

/**
 * Lists the item's path through a newly created CloudFM, instead of the activity's fileBrowser.
 */
class PersonalCloudListThread extends Thread
{
    /**
     * <p>当前EsPersonalFileActivity activity.</p>
     */
    final EsPersonalFileActivity activity;
    
    /**
     * <p>当前FileEntry item.</p>
     */
    final FileEntry item;

    /**
     * Instantiates a new personal cloud list thread.
     * 构造PersonalCloudListThread类的新实例
     * @param activity the activity
     * @param item the item
     */
    PersonalCloudListThread(EsPersonalFileActivity activity, FileEntry item)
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
