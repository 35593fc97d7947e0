package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * The "cancel" button of the overwrite question: nothing is copied, moved or uploaded.
 */
class CoverOkListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    CoverOkListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
