package com.garsadex.vpn.client.phone.easyfile;

/**
 * After a move: lists the folder it started from again and returns to multi-select (result 8).
 */
class MoveDoneRefreshThread extends Thread
{
    final EsLocalFileActivity activity;

    MoveDoneRefreshThread(EsLocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory(activity.previousPath, false, 8);
    }
}
