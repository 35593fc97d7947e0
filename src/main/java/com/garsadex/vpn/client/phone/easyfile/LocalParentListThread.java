package com.garsadex.vpn.client.phone.easyfile;

/**
 * Target folder picker (mode 3): lists the parent of the current local folder.
 */
class LocalParentListThread extends Thread
{
    final EsLocalFileActivity activity;

    LocalParentListThread(EsLocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory("..", false);
    }
}
