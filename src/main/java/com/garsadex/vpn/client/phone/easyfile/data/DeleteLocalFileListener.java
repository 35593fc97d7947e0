/*
 * Dialog button handler that deletes the first listed entry's copy under the user's local home
 * directory, then runs the space, network and storage checks that precede a transfer. Only
 * files.get(0) is deleted; the whole list is used for the size checks.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.io.File;
import java.util.ArrayList;

class DeleteLocalFileListener implements DialogInterface.OnClickListener {
    final EsToolView toolView;
    final ArrayList files;
    final Context context;
    
    DeleteLocalFileListener(EsToolView toolView, ArrayList files, Context context) {
        this.toolView = toolView;
        this.files = files;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list must be non-empty and its first element a FileEntry; an empty list throws
        // IndexOutOfBoundsException.
        String name = ((FileEntry) files.get(0)).getName();
        String userLocalDir = ESCommon.getInstance().getUserLocalHomeDir();
        // Example: home "/data/u" and name "a.txt" give "/data/u/__local/a.txt" where the
        // separator is "/".
        String deletePath = userLocalDir + "/__local" + File.separator
                + name;
        File deleteFile = new File(deletePath);
        // The boolean result is not read, so the checks below run whether or not a file was
        // removed.
        deleteFile.delete();
        if (!EasyFileUtils.hasEnoughSpace(context, files)) {
            Toast.makeText(context, R.string.capacity_enough, Toast.LENGTH_SHORT).show();
        } else if (!toolView.checkNetwork()) {
            String info = context.getString(R.string.check_file_size, EasyFileUtils
                    .formatFileSize(context, EasyFileUtils.getTotalSize(files)));
            toolView.showNoWifiDialog("check_wifi", info);
        } else {
            // startOperation runs only when isStorageLow returns true; a false result shows the
            // capacity dialog instead.
            if (!EasyFileUtils.isStorageLow(context)) {
                toolView.showCapacityDialog();
            } else {
                toolView.startOperation();
            }
        }
    }
}
