/*
 * Opens this app's system details settings page, then dismisses the dialog, finishes EntryActivity
 * and ends the process with System.exit(0).
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class PermissionSettingsListener implements DialogInterface.OnClickListener {
    final EntryActivity activity;

    PermissionSettingsListener(EntryActivity entryActivity) {
        this.activity = entryActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, and the package URI makes settings open the page
        // for this app.
        intent.setFlags(268435456);
        this.activity.startActivity(intent);
        dialog.dismiss();
        this.activity.finish();
        System.exit(0);
    }
}
