package com.garsadex.vpn.client.phone.easyfile;

/**
 * Ends a search: lists again the folder the search was started from, on its own thread.
 */
class SearchCancelThread extends Thread
{
    final EsBaseFileActivity activity;

    SearchCancelThread(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.listDirectory(activity.searchDir, true);
    }
}
