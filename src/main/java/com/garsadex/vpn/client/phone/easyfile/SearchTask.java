package com.garsadex.vpn.client.phone.easyfile;

/**
 * Runs again the search that was showing when this cloud screen was left, on its own thread.
 */
class SearchTask extends Thread
{
    final EsPersonalFileActivity activity;

    final String keyword;

    SearchTask(EsPersonalFileActivity activity, String keyword)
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
