package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;
import android.view.View;

import com.garsadex.vpn.client.phone.resource.ProgramListActivity;

/**
 * Opens the list of running remote programs from the session badge.
 */
class RecentProgramListClickListener implements View.OnClickListener
{
    final EsRecentFileActivity activity;

    RecentProgramListClickListener(EsRecentFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(activity, ProgramListActivity.class);
        activity.startActivity(intent);
    }
}
