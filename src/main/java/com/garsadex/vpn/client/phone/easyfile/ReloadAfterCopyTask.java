package com.garsadex.vpn.client.phone.easyfile;

/**
 * After a copy: lists the current folder again and returns to multi-select (result 7).
 */
class ReloadAfterCopyTask extends Thread
{
    final EsPersonalFileActivity activity;

    ReloadAfterCopyTask(EsPersonalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory(activity.fileBrowser.getCurrentAbsoluteDir(), false, 7);
    }
}
