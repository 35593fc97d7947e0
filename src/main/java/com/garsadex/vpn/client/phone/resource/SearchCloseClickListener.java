/*
 * Closes the search: switches to mode 5, empties the search box, and hides the soft keyboard
 * through the box's window token.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchCloseClickListener implements View.OnClickListener {
    final FavoriteActivity activity;
    
    SearchCloseClickListener(FavoriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.switchMode(5);
        
        this.activity.searchInput.setText("");
        InputMethodManager imm = (InputMethodManager) this.activity.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.activity.searchInput.getWindowToken(), 0);
    }
}
