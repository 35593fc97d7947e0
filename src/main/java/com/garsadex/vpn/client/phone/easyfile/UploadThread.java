package com.garsadex.vpn.client.phone.easyfile;

/**
 * Operation 2: moves the selected files from the folder they were picked in to the chosen target
 * folder, on its own thread. The browser reports result 19 when done.
 */
class UploadThread extends Thread
{
    final EsBaseFileActivity activity;

    final boolean isOpera;

    UploadThread(EsBaseFileActivity activity, boolean isOpera)
    {
        this.activity = activity;
        this.isOpera = isOpera;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.moveWithSrc(activity.previousPath, activity.selectedFiles,
                activity.currentDir, isOpera);
    }
}
