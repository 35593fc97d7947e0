package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * OK on the "not enough storage" notice of the download screen: nothing is downloaded, so the
 * screen closes.
 */
class LowSpaceDialogListener implements DialogInterface.OnClickListener
{
    final EsDownLoadActivity activity;

    LowSpaceDialogListener(EsDownLoadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
