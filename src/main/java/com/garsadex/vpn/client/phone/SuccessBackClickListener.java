/*
 * View click listener that closes NetPowerSuccessActivity by calling finish whenever its view is
 * clicked.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class SuccessBackClickListener implements View.OnClickListener
{
    final NetPowerSuccessActivity activity;
    
    SuccessBackClickListener(NetPowerSuccessActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
