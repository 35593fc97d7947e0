package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * The cancel button of the share screen: the file is not saved.
 */
class CancelClickListener implements View.OnClickListener
{
    final EsShareActivity activity;

    CancelClickListener(EsShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
