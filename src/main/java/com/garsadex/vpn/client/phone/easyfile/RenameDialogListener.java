/*
 * Checks the name typed in a rename dialog and, if the name is usable, starts a RenameThread for
 * it.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

class RenameDialogListener implements DialogInterface.OnClickListener {

    final EsBaseFileActivity activity;

    final EditText editText;

    RenameDialogListener(EsBaseFileActivity activity, EditText editText) {
        super();
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName;

        // Input that is empty as typed reports false to setDialogShowing and starts nothing.
        if (editText.getEditableText().toString().equals("")) {
            activity.setDialogShowing(dialog, false);
        } else {
            activity.setDialogShowing(dialog, true);
            newName = EasyFileUtils
                    .trimSpacesAndDots(editText.getEditableText().toString());
            // If trimming leaves an empty name, the rename is dropped without a message.
            if (newName.equals("")) {
                return;
            } else {
                // showRootDeniedDialog is called before the thread starts.
                activity.showRootDeniedDialog();
                new RenameThread(this, newName).start();
            }
        }
    }
}
