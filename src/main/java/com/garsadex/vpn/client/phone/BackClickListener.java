package com.garsadex.vpn.client.phone;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
    final NetAuthorzationActivity activity;
    
    BackClickListener(NetAuthorzationActivity activity)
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
