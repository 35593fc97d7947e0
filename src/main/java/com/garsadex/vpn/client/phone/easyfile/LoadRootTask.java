package com.garsadex.vpn.client.phone.easyfile;

/**
 * Ends a search: lists again the folder the search was started from.
 */
class LoadRootTask extends Thread
{
    final EsPublicFileActivity activity;

    LoadRootTask(EsPublicFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory(activity.searchDir, true);
    }
}
