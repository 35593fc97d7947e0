/*
 * Switches the favorite screen to mode 3 when the search box gains focus; losing focus changes
 * nothing.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final FavoriteActivity activity;
    
    SearchFocusListener(FavoriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.switchMode(3);
        }
    }
}
