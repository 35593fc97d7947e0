package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * The back button of the upload target picker: goes up one folder.
 */
class UploadBackListener implements View.OnClickListener
{
    final EsUpLoadActivity activity;

    UploadBackListener(EsUpLoadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onBackOperation();
    }
}
