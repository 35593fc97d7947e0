package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * The back button of the download screen: leaves it while the download goes on.
 */
class BackClickListener implements View.OnClickListener
{
    final EsDownLoadActivity activity;

    BackClickListener(EsDownLoadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
