/*
 * View click listener that ends the LoginEnvDetectActivity by calling its finish method on every
 * click of the view it serves.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class CloseEnvDetectOnClickListener implements View.OnClickListener
{
    final LoginEnvDetectActivity activity;
    
    CloseEnvDetectOnClickListener(LoginEnvDetectActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
