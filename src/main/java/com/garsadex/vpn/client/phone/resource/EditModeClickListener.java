/*
 * Puts the favorite screen into mode 1, sets inFavoriteMode so grid cells show their favorite and
 * config buttons, then redraws the list.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class EditModeClickListener implements View.OnClickListener {
    final FavoriteActivity activity;
    
    EditModeClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.switchMode(1);
        this.activity.inFavoriteMode = true;      
        // A hidden group layout means the list view is in use, so the list is refreshed; otherwise
        // the icon pages are rebuilt.
        if (this.activity.groupLayout.getVisibility() == View.GONE) {
            this.activity.refreshList();
        } else {
            this.activity.buildIconPages();
        }
    } 
}
