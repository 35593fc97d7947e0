package com.garsadex.vpn.client.phone.appstore;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.appstore.AppEntry;

/**
 * OK of the off-Wi-Fi download confirmation.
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
        // Starts the download the user confirmed off Wi-Fi, then refreshes the UI so the list
        // shows the new state.
        activity.downloader.startDownload(item.status, item.appInfo, false);
        activity.refreshUi();
    }
}
