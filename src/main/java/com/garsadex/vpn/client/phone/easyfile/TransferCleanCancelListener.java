package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * Closes the "clean transfers" question and keeps the records.
 */
class TransferCleanCancelListener implements DialogInterface.OnClickListener
{
    final EsTransferFileActivity activity;

    TransferCleanCancelListener(EsTransferFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
