/*
 * Empties the search box but, unlike SearchCloseClickListener, leaves the mode and keyboard as
 * they are.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class SearchTextClearListener implements View.OnClickListener {
    final FavoriteActivity activity;
    
    SearchTextClearListener(FavoriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.searchInput.setText("");
    }
}
