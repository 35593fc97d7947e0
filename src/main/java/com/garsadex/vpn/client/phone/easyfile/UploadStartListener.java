/*
 * Checks an upload before it starts. The file must exist under the user's local home directory, no
 * selected file may be too large, and the network check must pass; only then is startOperation
 * called.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.ESCommon;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

import java.io.File;

class UploadStartListener implements View.OnClickListener {

    final EsUpLoadActivity activity;

    UploadStartListener(EsUpLoadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set before any check, so it stays 3 even when the upload is refused.
        activity.operationType = 3;
        // filePath is appended straight to the home directory string, so it must carry its own
        // leading separator if one is needed.
        File file = new File(ESCommon.getInstance().getUserLocalHomeDir() + activity.filePath);
        if (!file.exists()) {
            Toast.makeText(activity, R.string.misiing_file, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        // A missing or oversized file ends the activity with a toast.
        if (EasyFileUtils.containsLargeFile(activity.selectedFiles)) {
            Toast.makeText(activity, R.string.upload_size, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        } else if (!activity.checkNetwork()) {
            String content = activity.getString(R.string.check_file_size,
                    EasyFileUtils.formatFileSize(activity, EasyFileUtils.getTotalSize(activity.selectedFiles)));
            activity.showNoWifiDialog("check_wifi", content);
            return;
        }
        activity.startOperation();
    }
}
