package com.garsadex.vpn.client.phone.appstore;

import android.content.DialogInterface;

/**
 * OK of the "uninstall" prompt that a download intent asks for: opens the system's uninstall
 * screen for the package.
 */
class UninstallConfirmListener implements DialogInterface.OnClickListener {
    final AppStoreActivity activity;
    final String packageName;

    UninstallConfirmListener(AppStoreActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.serviceManager.uninstallApp(packageName);
    }
}
