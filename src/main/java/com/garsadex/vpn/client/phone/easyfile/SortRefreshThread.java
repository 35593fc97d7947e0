package com.garsadex.vpn.client.phone.easyfile;

/**
 * Shows the list again in the new sort order, on its own thread. Search results are re-sorted in
 * place and shown as result 1; otherwise the current folder is listed again.
 */
class SortRefreshThread extends Thread
{
    final EsBaseFileActivity activity;

    SortRefreshThread(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.searchActive && activity.searchMode)
        {
            activity.fileBrowser.sortSearchList(activity.pendingFiles, activity.sortType);
        }
        else
        {
            activity.fileBrowser.listDirectory("/", false);
        }
    }
}
