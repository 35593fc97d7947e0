/*
 * Click handler with the same steps, in the same order, as DeleteActionListener. It puts the one
 * entry in a new list, shows the tool view's delete confirmation for that list with its file
 * manager, calls showRenameDialog, then tags the entry "delete".
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.BaseFileManager;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.ArrayList;

class DeleteClickListener implements View.OnClickListener {
    final EsToolView toolView;
    final FileEntry entry;
    final BaseFileManager opener;
    
    DeleteClickListener(EsToolView toolView, FileEntry entry, BaseFileManager opener) {
        this.toolView = toolView;
        this.entry = entry;
        this.opener = opener;
    }
    @Override
    public void onClick(View v) {
        ArrayList<FileEntry> list = new ArrayList<FileEntry>();
        list.add(entry);
        toolView.showDeleteConfirmDialog(opener, list);
        toolView.showRenameDialog();
        // Runs after both tool-view calls, so they still see the entry's earlier tag.
        entry.setTag(new String("delete"));
    }
}
