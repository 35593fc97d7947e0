/*
 * Opens the configuration screen for the resource id that FavoriteGridAdapter put in the config
 * button's tag.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class FavoriteItemClickListener implements View.OnClickListener {
    final FavoriteGridAdapter adapter;
    
    FavoriteItemClickListener(FavoriteGridAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        // The tag must be a String; getView copies it from the item's id value.
        String resid = (String) v.getTag();
        this.adapter.activity.openResourceConfig(resid);
    }
}
