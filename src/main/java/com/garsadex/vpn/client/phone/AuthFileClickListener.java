/*
 * Handles a tap in a file-choice dialog by passing the chosen file and its matching name to the
 * auth activity's presenter to be saved.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

import java.io.File;

class AuthFileClickListener implements DialogInterface.OnClickListener {
    final AuthActivity activity;
    final File[] files;
    final String[] names;

    AuthFileClickListener(AuthActivity authActivity, File[] fileArr, String[] strArr) {
        this.activity = authActivity;
        this.files = fileArr;
        this.names = strArr;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // The two arrays are parallel: which indexes both, so they must match the dialog's items
        // in length and order.
        this.activity.presenter.saveFile(this.files[which], this.names[which]);
    }
}
