package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * Closes the "clear recent files" question and keeps the records.
 */
class CleanCancelListener implements DialogInterface.OnClickListener
{
    final EsRecentFileActivity activity;

    CleanCancelListener(EsRecentFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
