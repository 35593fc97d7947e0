/*
 * Shared click handler for the tab buttons: the favorite tab is shown when the clicked view's id
 * is btn_favorite, the other tab for any other id.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

import com.garsadex.vpn.client.awork.std.R;

class FavoriteButtonClickListener implements View.OnClickListener {
    final FavoriteActivity activity;
    
    FavoriteButtonClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showTab(v.getId() == R.id.btn_favorite);
    }
}
