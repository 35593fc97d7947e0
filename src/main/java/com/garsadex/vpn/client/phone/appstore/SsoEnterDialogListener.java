package com.garsadex.vpn.client.phone.appstore;

import android.content.DialogInterface;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.appstore.AppEntry;
import com.garsadex.vpn.client.service.appstore.AppSyncMode;

/**
 * 单点登录对话框
 */
class SsoEnterDialogListener implements DialogInterface.OnClickListener {

    final AppStoreActivity activity;
    final AppEntry item;

    SsoEnterDialogListener(AppStoreActivity activity, AppEntry item) {
        this.activity = activity;
        this.item = item;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Tries enterSso first. If that returns false, it falls back to launchApp in recording mode
        // with a null argument. The toast appears only when both fail.
        boolean rc = activity.serviceManager.enterSso(activity, item.appInfo);
        if (!rc) {
            // 失败时改用录制模式
            rc = activity.serviceManager.launchApp(item.appInfo, AppSyncMode.SSO_RECORDING, null);
        }

        if (!rc) {
            Toast.makeText(activity.getApplicationContext(),
                    R.string.appstore_sso_enter_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
