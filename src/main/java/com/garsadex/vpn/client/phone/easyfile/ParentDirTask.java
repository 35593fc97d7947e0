package com.garsadex.vpn.client.phone.easyfile;

/**
 * Lists the parent of the current cloud folder.
 */
class ParentDirTask extends Thread
{
    final EsPersonalFileActivity activity;

    ParentDirTask(EsPersonalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory("..", true);
    }
}
