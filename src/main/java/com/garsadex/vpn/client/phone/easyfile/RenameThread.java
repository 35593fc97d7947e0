/*
 * Renames the first selected file to the new name on a background thread, through the activity's
 * file browser.
 */
package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

class RenameThread extends Thread {

    final RenameDialogListener listener;

    final String newName;

    RenameThread(RenameDialogListener listener, String newName) {
        super();
        this.listener = listener;
        this.newName = newName;
    }

    @Override
    public void run() {
        // The old name is read from the adapter when the thread runs, so it reflects the selection
        // at that moment.
        listener.activity.fileBrowser.rename(((FileEntry) listener.activity.adapter.getSelectedFiles().get(0))
                .getName(), newName);
    }
}
