/*
 * Click handler that makes one entry the tool view's whole selection, sets operation type 3 and
 * runs doOperation(false) at once. It makes none of the size, space or network checks that the
 * download and upload listeners make, then calls showRenameDialog.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

class SelectActionListener implements View.OnClickListener {
    final EsToolView toolView;
    final FileEntry entry;
    
    SelectActionListener(EsToolView toolView, FileEntry entry) {
        this.toolView = toolView;
        this.entry = entry;
    }
    @Override
    public void onClick(View v) {
        toolView.selectedFiles.clear();
        toolView.selectedFiles.add(entry);
        toolView.operationType = 3;
        toolView.doOperation(false);
        toolView.showRenameDialog();
    }
}
