/*
 * Flips one grid item's favorite state when its star is tapped, keeping ResourceManager's
 * favorites and the holder's star image in step.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Map;

class FavoriteToggleClickListener implements View.OnClickListener {
    final FavoriteGridAdapter adapter;
    final FavoriteViewHolder holder;
    final Map item;
    
    FavoriteToggleClickListener(FavoriteGridAdapter adapter, Map item, FavoriteViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }
    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        Log.doNothing();
        // Membership is tested with contains on the item map, the same test bindFavoriteIcon uses
        // to pick the first image.
        if(ResourceManager.getInstance().getFavorites().contains(this.item)){
            this.holder.getFavorStartButton().setImageResource(R.drawable.es_unfavor);
            ResourceManager.getInstance().removeFavorite((Map<String,Object>) this.item);
    }else{
    // When addFavorite returns false, the star keeps its unset image and a toast shows the
    // favorite_limit text formatted with 64.
    if(ResourceManager.getInstance().addFavorite((Map<String,Object>)this.item)){
            this.holder.getFavorStartButton().setImageResource(R.drawable.es_favor);
        }else{
            Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.favorite_limit, 64), Toast.LENGTH_SHORT).show();
        }
    }
    }
}
