package com.garsadex.vpn.client.phone;

import android.view.View;

class NetPowerBackClickListener implements View.OnClickListener
{
    final NetAuthorzationActivity activity;
    
    NetPowerBackClickListener(NetAuthorzationActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        // Leaves the authorization screen without submitting.
        activity.finish();
    }
}
