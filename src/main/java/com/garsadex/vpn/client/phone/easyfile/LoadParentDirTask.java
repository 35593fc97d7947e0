package com.garsadex.vpn.client.phone.easyfile;

/**
 * Lists the parent of the current cloud folder.
 */
class LoadParentDirTask extends Thread
{
    final EsPublicFileActivity activity;

    LoadParentDirTask(EsPublicFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory("..", true);
    }
}
