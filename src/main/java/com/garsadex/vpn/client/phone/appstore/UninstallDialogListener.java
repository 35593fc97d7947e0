package com.garsadex.vpn.client.phone.appstore;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.appstore.AppEntry;

/**
 * 确认卸载对话框点确定按钮的处理
 */
class UninstallDialogListener implements DialogInterface.OnClickListener {
    final AppStoreActivity activity;
    final AppEntry item;

    UninstallDialogListener(AppStoreActivity activity, AppEntry item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Refreshes the UI right after the uninstall call returns, so the list shows the new
        // state.
        activity.downloader.uninstall(item.status, item.appInfo, false);
        activity.refreshUi();
    }
}
