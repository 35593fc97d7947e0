package com.garsadex.vpn.client.phone.easyfile;

/**
 * Ends a search: lists again the folder the search was started from.
 */
class ReturnToRootTask extends Thread
{
    final EsPersonalFileActivity activity;

    ReturnToRootTask(EsPersonalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory(activity.searchDir, true);
    }
}
