/*
 * Click handler that makes one entry the tool view's whole selection, sets operation type 4 and
 * gates the transfer through checks in a fixed order: file-size limit, free space, network, then
 * storage. The first failing check shows its message and stops the chain. Every branch, passing or
 * failing, ends with showRenameDialog.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

class DownloadActionListener implements View.OnClickListener {
    final EsToolView toolView;
    final FileEntry entry;
    
    DownloadActionListener(EsToolView toolView, FileEntry entry) {
        this.toolView = toolView;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // Set first, so the type is already in place when any call below reads it.
        toolView.operationType = 4;

        // Clearing first replaces any earlier selection instead of adding to it.
        toolView.selectedFiles.clear();
        toolView.selectedFiles.add(entry);

        if (EasyFileUtils.containsLargeFile(toolView.selectedFiles)) {
            Toast.makeText(toolView.context, R.string.upload_size, Toast.LENGTH_SHORT).show();
            toolView.showRenameDialog();
        } else if (!EasyFileUtils.hasEnoughSpace(toolView.context, toolView.selectedFiles)) {
            Toast.makeText(toolView.context, R.string.capacity_enough, Toast.LENGTH_SHORT).show();
            toolView.showRenameDialog();
        } else if (!toolView.checkNetwork()) {
            // The message carries the formatted total size of the selection. "check_wifi" is the
            // key the Wi-Fi dialog listeners store their checkbox choice under.
            String info = toolView.context.getString(R.string.check_file_size, EasyFileUtils
                    .formatFileSize(toolView.context, EasyFileUtils
                            .getTotalSize(toolView.selectedFiles)));
            toolView.showNoWifiDialog("check_wifi", info);
            toolView.showRenameDialog();
        } else {
            // startOperation runs only when isStorageLow returns true; otherwise the capacity
            // dialog is shown.
            if (!EasyFileUtils.isStorageLow(toolView.context)) {
                toolView.showCapacityDialog();
            } else {
                toolView.startOperation();
            }
            toolView.showRenameDialog();
        }
    }

}
