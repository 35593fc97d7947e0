/*
 * Lists the given entry's directory through the upload activity's cloud file manager on a separate
 * thread, so the listing does not block the thread that starts it.
 */
package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

class DirectoryLoadThread extends Thread {

    final EsUpLoadActivity activity;

    final FileEntry entry;

    DirectoryLoadThread(EsUpLoadActivity activity, FileEntry entry) {
        super();
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void run() {
        activity.cloudFM.listDirectory(entry.getPath(), true);
    }
}
