/*
 * Dialog button handler that hides the dialog by dismissing it, whichever button was pressed.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.content.DialogInterface;

class HideDialogListener implements DialogInterface.OnClickListener {
    final AppStoreActivity activity;

    HideDialogListener(AppStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
