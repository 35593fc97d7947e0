/*
 * On a confirm click, builds a new ImportCertTask around this listener and runs execute; the task
 * reaches the activity and the dialog's EditText through this listener's fields.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.widget.EditText;

class ImportCertConfirmListener implements DialogInterface.OnClickListener {
    final ImportCertActivity activity;
    final EditText text;

    ImportCertConfirmListener(ImportCertActivity importCertActivity, EditText editText) {
        this.activity = importCertActivity;
        this.text = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        new ImportCertTask(this).execute();
    }
}
