package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * The "overwrite" button of the overwrite question: the pending operation runs and replaces the
 * files of the same name.
 */
class CoverCancelListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    CoverCancelListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.doOperation(true);
    }
}
