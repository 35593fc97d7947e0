package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * Asks for the name of a new folder in the chosen target folder.
 */
class UploadNewFolderListener implements View.OnClickListener
{
    final EsUpLoadActivity activity;

    UploadNewFolderListener(EsUpLoadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.showNewFolderDialog();
    }
}
