/*
 * Closes the monitor-name dialog on Cancel without saving anything; the parent listener reference
 * it holds is never used here.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ApplyActivityClickListener parent;

    DismissDialogListener(ApplyActivityClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
