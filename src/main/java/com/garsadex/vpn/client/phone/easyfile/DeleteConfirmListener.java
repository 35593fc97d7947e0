package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

import java.util.ArrayList;

/**
 * Deletes the selected files after the user confirms. The loading dialog stays up until the
 * browser reports result 20 (deleted) or a failure.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    DeleteConfirmListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // A copy is handed to the worker, so later selection changes do not touch it.
        ArrayList<FileEntry> files = new ArrayList<FileEntry>();
        files.addAll(activity.adapter.getSelectedFiles());
        activity.showRootDeniedDialog();
        new DeleteSelectedThread(activity, files).start();
    }
}
