package com.garsadex.vpn.client.phone.easyfile;

/**
 * After a copy: lists the folder it started from again and returns to multi-select (result 7).
 */
class CopyDoneRefreshThread extends Thread
{
    final EsLocalFileActivity activity;

    CopyDoneRefreshThread(EsLocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory(activity.previousPath, false, 7);
    }
}
