/*
 * Handles taps on the share menu. It uploads the zip through DetectManager or shares it with
 * shareResult, but only after packaging has ended (zipState 2) and the zip file exists; otherwise
 * it shows a toast.
 */
package com.garsadex.vpn.client.detect;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;

class ShareMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final DetectActivity activity;

    ShareMenuItemClickListener(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The progress area is shown on every item tap, so the upload progress messages are
        // visible.
        activity.progressContainer.setVisibility(View.VISIBLE);
        // 打包完成
        if (activity.zipState == 2) {
            // Covers a failed zip, where shareFile was cleared, and a zip file that has since been
            // deleted.
            if (activity.shareFile == null || !activity.shareFile.exists()) {
                Toast.makeText(activity, activity.getString(R.string.test_msg_zip_error), Toast.LENGTH_SHORT).show();
            } else if (item.getItemId() == R.id.share_menu_item_upload) {
                activity.detectManager.startSendLog(activity.shareFile);
            } else if (item.getItemId() == R.id.share_menu_item_share) {
                activity.shareResult(activity.shareFile);
            }
        } else {
            // zipState is 0 or 1 here, so packaging has not finished yet.
            Toast.makeText(activity, activity.getString(R.string.test_msg_zip_packaging), Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
