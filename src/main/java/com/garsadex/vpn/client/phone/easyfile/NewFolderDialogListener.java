/*
 * Checks the name typed in a new-folder dialog and starts a background thread that creates the
 * folder. The thread is chosen by the activity's type, its mode and the remote directory.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;
import android.widget.EditText;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

class NewFolderDialogListener implements DialogInterface.OnClickListener {

    final EsBaseFileActivity activity;

    final EditText editText;

    NewFolderDialogListener(EsBaseFileActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String folderName;

        // Input that is empty as typed passes false to setDialogShowing and stops; any other input
        // passes true.
        if (editText.getEditableText().toString().equals("")) {
            activity.setDialogShowing(dialog, false);
            return;
        }
        activity.setDialogShowing(dialog, true);
        folderName = EasyFileUtils.trimSpacesAndDots(editText.getEditableText().toString());
        // If trimming leaves an empty name, nothing more happens.
        if (folderName.equals("")) {
            return;
        }
        activity.showRootDeniedDialog();
        // Share activities resolve the target from remoteCurrentDir in NewFolderThread. Otherwise,
        // mode 4, or mode 3 outside a local activity, takes the remote-directory branch, and every
        // other case uses the current directory.
        if (activity instanceof EsShareActivity) {
            new NewFolderThread(this, folderName).start();
        } else if (activity.mode != 4
                && (activity.mode != 3 || activity instanceof EsLocalFileActivity)) {
            new CurrentDirNewFolderThread(this, folderName).start();
        } else {
            // When no remote directory is set, no thread is started.
            if (activity.remoteCurrentDir.equals("")) {
                return;
            } else {
                new RemoteDirNewFolderThread(this, folderName).start();
            }
        }
    }
}
