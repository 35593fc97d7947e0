/*
 * View click listener that finishes LogActivity on every click of the view it is attached to.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class LogCloseOnClickListener implements View.OnClickListener
{
    final LogActivity activity;
    
    LogCloseOnClickListener(LogActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
