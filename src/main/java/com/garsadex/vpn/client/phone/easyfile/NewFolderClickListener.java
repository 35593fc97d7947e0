package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * Asks for the name of a new folder in the chosen target folder.
 */
class NewFolderClickListener implements View.OnClickListener
{
    final EsShareActivity activity;

    NewFolderClickListener(EsShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.showNewFolderDialog();
    }
}
