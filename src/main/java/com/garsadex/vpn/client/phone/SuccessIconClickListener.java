/*
 * View click listener that ends NetPowerSuccessActivity through finish on every click of the view
 * it is attached to.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class SuccessIconClickListener implements View.OnClickListener
{
    final NetPowerSuccessActivity activity;
    
    SuccessIconClickListener(NetPowerSuccessActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
