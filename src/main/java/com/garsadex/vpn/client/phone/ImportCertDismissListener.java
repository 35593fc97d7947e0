/*
 * Button handler that clears ImportCertActivity.selectedFile, the same reset
 * ImportCertCancelListener performs when the dialog is cancelled instead of clicked.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class ImportCertDismissListener implements DialogInterface.OnClickListener {
    final ImportCertActivity activity;

    ImportCertDismissListener(ImportCertActivity importCertActivity) {
        this.activity = importCertActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.selectedFile = null;
    }
}
