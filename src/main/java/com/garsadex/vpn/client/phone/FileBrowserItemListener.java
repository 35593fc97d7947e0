/*
 * Handles taps in ImportCertActivity's file list. A directory is browsed into while
 * navigationDepth tracks how many levels below the start the listing is. A plain file becomes
 * selectedFile and opens dialog 1.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileBrowserItemListener implements AdapterView.OnItemClickListener {
    final ImportCertActivity activity;

    FileBrowserItemListener(ImportCertActivity importCertActivity) {
        this.activity = importCertActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        File file = (File) adapterView.getItemAtPosition(position);
        if (file.isDirectory()) {
            // The first entry moves one level up while below the starting directory
            if (position == 0 && this.activity.navigationDepth > 0) {
                this.activity.navigationDepth--;
            } else {
                // Example: at depth 0, row 0 counts as an ordinary folder and depth becomes 1;
                // tapping row 0 at depth 1 brings it back to 0.
                this.activity.navigationDepth++;
            }
            assert this.activity.navigationDepth >= 0;
            this.activity.browseDirectory(file);
            return;
        }
        this.activity.selectedFile = file;
        this.activity.showDialog(1);
    }
}
