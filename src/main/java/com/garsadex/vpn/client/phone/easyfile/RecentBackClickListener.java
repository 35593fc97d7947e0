package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

/**
 * The back button of the recent files screen: leaves it as the Back key does.
 */
class RecentBackClickListener implements View.OnClickListener
{
    final EsRecentFileActivity activity;

    RecentBackClickListener(EsRecentFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onLogout();
    }
}
