package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * The back button of the share target picker: goes up one folder.
 */
class ShareBackClickListener implements View.OnClickListener
{
    final EsShareActivity activity;

    ShareBackClickListener(EsShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onBackOperation();
    }
}
