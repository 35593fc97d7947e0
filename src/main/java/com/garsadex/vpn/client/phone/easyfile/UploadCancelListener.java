package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * The cancel button of the upload screen: nothing is uploaded.
 */
class UploadCancelListener implements View.OnClickListener
{
    final EsUpLoadActivity activity;

    UploadCancelListener(EsUpLoadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
