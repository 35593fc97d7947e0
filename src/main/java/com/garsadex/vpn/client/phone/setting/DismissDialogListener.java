/*
 * Dialog button listener that only dismisses the dialog whose button was clicked and leaves the
 * SettingsActivity untouched.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    final SettingsActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
