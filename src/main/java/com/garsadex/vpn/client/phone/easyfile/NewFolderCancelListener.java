package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * Closes the new-folder dialog without creating anything.
 */
class NewFolderCancelListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    NewFolderCancelListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
