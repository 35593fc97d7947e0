package com.garsadex.vpn.client.phone.easyfile;

/**
 * Operation 1: copies the selected files from the folder they were picked in to the chosen
 * target folder, on its own thread. The browser reports result 18 when done.
 */
class DownloadThread extends Thread
{
    final EsBaseFileActivity activity;

    final boolean isOpera;

    DownloadThread(EsBaseFileActivity activity, boolean isOpera)
    {
        this.activity = activity;
        this.isOpera = isOpera;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.copyWithSrc(activity.previousPath, activity.selectedFiles,
                activity.currentDir, isOpera);
    }
}
