package com.garsadex.vpn.client.phone.easyfile;

/**
 * Runs again the search that was showing when this cloud screen was left, on its own thread.
 */
class LoadSearchResultTask extends Thread
{
    final EsPublicFileActivity activity;

    final String keyword;

    LoadSearchResultTask(EsPublicFileActivity activity, String keyword)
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
