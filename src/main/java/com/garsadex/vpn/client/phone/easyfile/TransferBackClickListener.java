package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * The back button of the transfer list: leaves it as the Back key does.
 */
class TransferBackClickListener implements View.OnClickListener
{
    final EsTransferFileActivity activity;

    TransferBackClickListener(EsTransferFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onBackPressed();
    }
}
