/*
 * View click listener that closes the MdmNotificationDetailActivity by calling its finish method
 * on every click of its view.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class CloseDetailOnClickListener implements View.OnClickListener
{
    final MdmNotificationDetailActivity activity;
    
    CloseDetailOnClickListener(MdmNotificationDetailActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
