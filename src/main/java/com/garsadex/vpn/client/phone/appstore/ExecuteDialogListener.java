package com.garsadex.vpn.client.phone.appstore;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.appstore.AppEntry;

/**
 * 确认对话框点确定按钮的处理
 */
class ExecuteDialogListener implements DialogInterface.OnClickListener {
    final AppStoreActivity activity;
    final AppEntry item;

    ExecuteDialogListener(AppStoreActivity activity, AppEntry item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The app may not stay on the device: the system's uninstall screen is opened for it.
        activity.serviceManager.uninstallApp(item.appInfo.packageName);
    }
}
