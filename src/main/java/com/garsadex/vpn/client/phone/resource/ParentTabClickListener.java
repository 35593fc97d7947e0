/*
 * Calls restartEc on the parent activity, which must be a ResourceTabActivity or the cast throws
 * ClassCastException.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

import com.garsadex.vpn.client.phone.ResourceTabActivity;

class ParentTabClickListener implements View.OnClickListener {
    final FavoriteActivity activity;
    
    ParentTabClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        ((ResourceTabActivity)this.activity.getParent()).restartEc();
    }
}
