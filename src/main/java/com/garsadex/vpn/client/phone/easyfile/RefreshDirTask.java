package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;

/**
 * Target folder picker (mode 3): lists the cloud folder that back stepped up to, with a new
 * CloudFM so the screen's own folder stays put.
 */
class RefreshDirTask extends Thread
{
    final EsPersonalFileActivity activity;

    RefreshDirTask(EsPersonalFileActivity activity)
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
