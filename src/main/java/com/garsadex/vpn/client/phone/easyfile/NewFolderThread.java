/*
 * Creates the named folder under the activity's remoteCurrentDir, off the calling thread. A path
 * that begins with /__cloud goes to a new CloudFM, and one that begins with /__local goes to a new
 * LocalFM. Any other path creates nothing.
 */
package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.CloudFM;
import com.garsadex.vpn.client.service.easyfile.LocalFM;

class NewFolderThread extends Thread {

    final NewFolderDialogListener listener;

    final String folderName;

    NewFolderThread(NewFolderDialogListener listener, String folderName) {
        super();
        this.listener = listener;
        this.folderName = folderName;
    }

    @Override
    public void run() {
        if (listener.activity.remoteCurrentDir.startsWith("/__cloud")) {
            // Each run builds and initializes its own manager, then sets that manager's path to
            // remoteCurrentDir before newFolder is called.
            CloudFM cloudFM = new CloudFM(listener.activity, listener.activity);
            cloudFM.init();
            cloudFM.setCurrentAbsolutePath(listener.activity.remoteCurrentDir);
            cloudFM.newFolder(folderName);
        } else if (listener.activity.remoteCurrentDir.startsWith("/__local")) {
            LocalFM localFM = new LocalFM(listener.activity, listener.activity);
            localFM.init();
            localFM.setCurrentAbsolutePath(listener.activity.remoteCurrentDir);
            localFM.newFolder(folderName);
        }
    }
}
