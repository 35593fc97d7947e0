package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * Closes the rename dialog and leaves the name unchanged.
 */
class RenameCancelListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    RenameCancelListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
