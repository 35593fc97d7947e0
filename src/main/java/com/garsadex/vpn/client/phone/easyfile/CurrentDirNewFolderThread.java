package com.garsadex.vpn.client.phone.easyfile;

/**
 * Creates a folder in the browser's current folder, on its own thread. The browser relists with
 * result 4, or reports error 3 if the name exists.
 */
class CurrentDirNewFolderThread extends Thread
{
    final NewFolderDialogListener listener;

    final String folderName;

    CurrentDirNewFolderThread(NewFolderDialogListener listener, String folderName)
    {
        this.listener = listener;
        this.folderName = folderName;
    }

    @Override
    public void run()
    {
        listener.activity.fileBrowser.newFolder(folderName);
    }
}
