/*
 * Click handler that makes one entry the tool view's whole selection with operation type 5. It
 * runs upload checks in order: file-size limit, free space, presence in the local directory,
 * network, then storage. The first failing check shows its toast or dialog and stops the chain.
 * Every branch ends with showRenameDialog.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

class UploadActionListener implements View.OnClickListener {
    final EsToolView toolView;
    final FileEntry entry;
    
    UploadActionListener(EsToolView toolView, FileEntry entry) {
        this.toolView = toolView;
        this.entry = entry;
    }
    @Override
    public void onClick(View v) {
        toolView.operationType = 5;

        toolView.selectedFiles.clear();
        toolView.selectedFiles.add(entry);

        if (EasyFileUtils.containsLargeFile(toolView.selectedFiles)) {
            Toast.makeText(toolView.context, R.string.upload_size, Toast.LENGTH_SHORT).show();
            toolView.showRenameDialog();
        } else if (!EasyFileUtils.hasEnoughSpace(toolView.context, toolView.selectedFiles)) {
            Toast.makeText(toolView.context, R.string.capacity_enough, Toast.LENGTH_SHORT).show();
            toolView.showRenameDialog();
        } else if (EasyFileUtils.isInLocalDir(toolView.context, toolView.selectedFiles)) {
            toolView.showLocalFileExistDialog(toolView.context, toolView.selectedFiles);
            toolView.showRenameDialog();
        } else if (!toolView.checkNetwork()) {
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
