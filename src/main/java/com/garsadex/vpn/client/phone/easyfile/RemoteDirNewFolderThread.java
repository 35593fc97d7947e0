package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;

/**
 * Creates a folder in the cloud folder shown by a target picker (remoteCurrentDir), with a new
 * CloudFM so the screen's own browser keeps its folder.
 */
class RemoteDirNewFolderThread extends Thread
{
    final NewFolderDialogListener listener;

    final String folderName;

    RemoteDirNewFolderThread(NewFolderDialogListener listener, String folderName)
    {
        this.listener = listener;
        this.folderName = folderName;
    }

    @Override
    public void run()
    {
        CloudFM cloudFM = new CloudFM(listener.activity, listener.activity);
        // init() runs before the path is set, and newFolder works relative to that path.
        cloudFM.init();
        cloudFM.setCurrentAbsolutePath(listener.activity.remoteCurrentDir);
        cloudFM.newFolder(folderName);
    }
}
