package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;

/**
 * Upload target picker (mode 4): lists the cloud folder that back stepped up to, with a new
 * CloudFM as LocalCloudListThread does.
 */
class ParentListThread extends Thread
{
    final EsLocalFileActivity activity;

    ParentListThread(EsLocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        CloudFM cloudFM = new CloudFM(activity, activity);
        cloudFM.init();
        cloudFM.listDirectory(activity.remoteCurrentDir, true);
    }
}
