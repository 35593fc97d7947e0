/*
 * Handles taps on the title bar's right text: the first tap after a test starts packages the
 * report into a zip, and every tap opens the share menu.
 */
package com.garsadex.vpn.client.detect;

import android.view.View;

class ShowMenuClickListener implements View.OnClickListener {

    final DetectActivity activity;

    ShowMenuClickListener(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 尚未打包时开始打包结果
        if (activity.zipState == 0) {
            activity.detectManager.startPackageLog(activity.detectHtmlFile, activity.detectFlags);
            // Set at once so that repeated taps do not start a second packaging; the handler sets
            // 2 when packaging ends.
            activity.zipState = 1;
        }
        activity.shareMenu.show();
    }
}
