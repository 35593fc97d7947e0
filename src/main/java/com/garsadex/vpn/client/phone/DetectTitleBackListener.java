/*
 * View click listener that ends NetworkDetectActivity by calling finish on each click of the view
 * it is attached to.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class DetectTitleBackListener implements View.OnClickListener
{
    final NetworkDetectActivity activity;
    
    DetectTitleBackListener(NetworkDetectActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
