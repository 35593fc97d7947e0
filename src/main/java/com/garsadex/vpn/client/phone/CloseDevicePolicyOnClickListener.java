/*
 * View click listener that closes the MdmDevicePolicyActivity by calling finish each time the view
 * it is attached to is clicked.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class CloseDevicePolicyOnClickListener implements View.OnClickListener
{
    final MdmDevicePolicyActivity activity;
    
    CloseDevicePolicyOnClickListener(MdmDevicePolicyActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
