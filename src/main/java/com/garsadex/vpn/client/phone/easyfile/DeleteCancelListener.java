package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * Closes the delete confirmation without deleting anything.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    DeleteCancelListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
