/*
 * Click handler that asks its file manager to open one entry, then calls the tool view's
 * showRenameDialog. The file manager and the entry are fixed when the listener is built.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.BaseFileManager;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

class OpenFileClickListener implements View.OnClickListener {
    final EsToolView toolView;
    final BaseFileManager opener;
    final FileEntry entry;
    
    OpenFileClickListener(EsToolView toolView, BaseFileManager opener, FileEntry entry) {
        this.toolView = toolView;
        this.opener = opener;
        this.entry = entry;
    }
    @Override
    public void onClick(View v) {
        opener.openFile(entry);
        toolView.showRenameDialog();
    }
}
