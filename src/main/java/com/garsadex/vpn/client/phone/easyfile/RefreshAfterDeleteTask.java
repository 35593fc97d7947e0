package com.garsadex.vpn.client.phone.easyfile;

/**
 * After a delete: lists the current folder again and closes the dialogs (result 5).
 */
class RefreshAfterDeleteTask extends Thread
{
    final EsPublicFileActivity activity;

    RefreshAfterDeleteTask(EsPublicFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory(activity.fileBrowser.getCurrentAbsoluteDir(), false, 5);
    }
}
