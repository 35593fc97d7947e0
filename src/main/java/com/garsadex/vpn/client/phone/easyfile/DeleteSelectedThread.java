package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.ArrayList;

/**
 * Deletes the given files through the activity's browser on its own thread.
 */
class DeleteSelectedThread extends Thread
{
    final EsBaseFileActivity activity;

    final ArrayList<FileEntry> files;

    DeleteSelectedThread(EsBaseFileActivity activity, ArrayList<FileEntry> files)
    {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public void run()
    {
        activity.fileBrowser.deleteFile(files);
    }
}
