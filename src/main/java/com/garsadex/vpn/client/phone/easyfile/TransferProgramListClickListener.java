package com.garsadex.vpn.client.phone.easyfile;

import android.content.Intent;
import android.view.View;

import com.garsadex.vpn.client.phone.resource.ProgramListActivity;

/**
 * Opens the list of running remote programs from the session badge.
 */
class TransferProgramListClickListener implements View.OnClickListener
{
    final EsTransferFileActivity activity;

    TransferProgramListClickListener(EsTransferFileActivity activity)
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
