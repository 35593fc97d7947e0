package com.garsadex.vpn.client.phone.easyfile;

/**
 * Upload target picker: lists the cloud folder that back stepped up to.
 */
class ParentDirLoader extends Thread
{
    final EsUpLoadActivity activity;

    ParentDirLoader(EsUpLoadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.cloudFM.listDirectory(activity.remoteCurrentDir, true);
    }
}
