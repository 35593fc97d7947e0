package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;

/**
 * Share target picker: lists the cloud folder that back stepped up to.
 */
class ParentDirLoadTask extends Thread
{
    final EsShareActivity activity;

    ParentDirLoadTask(EsShareActivity activity)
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
