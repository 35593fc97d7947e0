package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * OK on the "SD card removed" dialog: the files are no longer reachable, so the screen closes.
 */
class NoSdcardOkListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    NoSdcardOkListener(EsBaseFileActivity activity)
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
