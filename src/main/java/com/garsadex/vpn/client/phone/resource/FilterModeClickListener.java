/*
 * Switches the favorite screen to mode 3, the same mode that SearchFocusListener selects when the
 * search box gains focus.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class FilterModeClickListener implements View.OnClickListener {
    final FavoriteActivity activity;
    
    FilterModeClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.switchMode(3);
    }
}
