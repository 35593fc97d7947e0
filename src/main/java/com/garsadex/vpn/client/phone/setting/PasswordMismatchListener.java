/*
 * Button listener for the password-mismatch message. On click it asks the SettingListActivity
 * behind the parent listener to show dialog id 4.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class PasswordMismatchListener implements DialogInterface.OnClickListener {

    PasswordMismatchListener(final PasswordChangeClickListener parent) {
        this.parent = parent;
    }

    final PasswordChangeClickListener parent;

    public void onClick(DialogInterface dialog, int which) {
        parent.activity.showDialog(4);
    }

}
