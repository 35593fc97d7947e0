package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

/**
 * OK on the "storage nearly full" question: the pending operation starts anyway.
 */
class CapacityOkListener implements DialogInterface.OnClickListener
{
    final EsBaseFileActivity activity;

    CapacityOkListener(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.startOperation();
    }
}
