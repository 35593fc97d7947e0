/*
 * Leaves favorite mode: switches to mode 2, clears inFavoriteMode, then shows the current favorite
 * tab again with the flag cleared.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class NormalModeClickListener implements View.OnClickListener {
    final FavoriteActivity activity;
    
    NormalModeClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.switchMode(2);
        this.activity.inFavoriteMode = false;
        this.activity.showTab(this.activity.favoriteTab);
    } 
}
