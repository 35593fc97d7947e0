package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * Closes the "not enough storage" notice; nothing is downloaded.
 */
class SdcardLowOkListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    SdcardLowOkListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
