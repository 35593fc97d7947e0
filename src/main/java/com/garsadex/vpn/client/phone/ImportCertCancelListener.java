/*
 * Clears ImportCertActivity.selectedFile when the dialog is cancelled, so no file stays chosen
 * after the import is abandoned.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class ImportCertCancelListener implements DialogInterface.OnCancelListener {
    final ImportCertActivity activity;

    ImportCertCancelListener(ImportCertActivity importCertActivity) {
        this.activity = importCertActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        this.activity.selectedFile = null;
    }
}
