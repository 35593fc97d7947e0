/*
 * On Enter, hides the soft keyboard and passes the search box text to
 * WebResourceVisitor.openInBrowser.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garsadex.vpn.client.service.connection.WebResourceVisitor;

class SearchKeyListener implements View.OnKeyListener {
    final FavoriteActivity activity;
    
    SearchKeyListener(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press opens the browser once and not again on key
        // up.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                (event.getAction() == KeyEvent.ACTION_DOWN)) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            
            WebResourceVisitor.openInBrowser(this.activity, this.activity.searchInput.getText().toString());
        }
        // Returns false even for Enter, so the key event still reaches the view's default
        // handling.
        return false;
    }
}
