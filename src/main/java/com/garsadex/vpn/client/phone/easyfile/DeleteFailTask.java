package com.garsadex.vpn.client.phone.easyfile;

/**
 * After a failed delete: lists the current folder again, which shows what is left (result 5).
 */
class DeleteFailTask extends Thread
{
    final EsPersonalFileActivity activity;

    DeleteFailTask(EsPersonalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory(activity.fileBrowser.getCurrentAbsoluteDir(), false, 5);
    }
}
