package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * Cancel on the "storage nearly full" question: the pending operation is dropped.
 */
class CapacityCancelListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    CapacityCancelListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
