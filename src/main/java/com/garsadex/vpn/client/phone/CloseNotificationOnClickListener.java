/*
 * View click listener that closes the MdmNotificationActivity by calling finish whenever the view
 * it is attached to is clicked.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class CloseNotificationOnClickListener implements View.OnClickListener
{
    final MdmNotificationActivity activity;
    
    CloseNotificationOnClickListener(MdmNotificationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
    
}
