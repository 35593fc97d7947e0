/*
 * Dialog button handler that dismisses the dialog and then hands control to the activity's
 * downloadPending.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final AppStoreActivity activity;

    RetryDialogListener(AppStoreActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.downloadPending();
    }
}
