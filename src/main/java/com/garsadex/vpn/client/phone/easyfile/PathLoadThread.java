package com.garsadex.vpn.client.phone.easyfile;

/**
 * Runs again the search that was showing when the local screen was left, on its own thread.
 */
class PathLoadThread extends Thread
{
    final EsLocalFileActivity activity;

    final String keyword;

    PathLoadThread(EsLocalFileActivity activity, String keyword)
    {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.search(keyword.toLowerCase());
    }
}
