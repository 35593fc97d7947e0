/*
 * Toggles one list row's resource in the favorites kept by ResourceManager and keeps the row's
 * star image in step with the result.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Map;

class RcListFavorClickListener implements View.OnClickListener {

    final RcListAdapter adapter;

    final Map info;

    final ItemViewHolder holder;

    RcListFavorClickListener(final RcListAdapter adapter, final Map info,
            final ItemViewHolder holder) {
        this.adapter = adapter;
        this.info = info;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {
        Log.doNothing();
        // The state is read from ResourceManager on each click rather than from the image, so the
        // toggle follows the stored favorites even if the star is stale.
        if (ResourceManager.getInstance().getFavorites().contains(info)) {
            // The star is cleared before removal, and the result of removeFavorite is not checked.
            holder.getFavorView().setImageResource(R.drawable.es_list_unfavor);
            ResourceManager.getInstance().removeFavorite(info);
        } else {
            // When addFavorite returns false the star stays as it was and a toast appears; 64 is
            // only formatted into the favorite_limit text and is not checked here.
            if (!ResourceManager.getInstance().addFavorite(info)) {
                Toast.makeText(
                        adapter.activity,
                        adapter.activity.getString(R.string.favorite_limit,
                                Integer.valueOf(64)), Toast.LENGTH_SHORT)
                        .show();
            } else {
                holder.getFavorView().setImageResource(R.drawable.es_list_favor);
            }
        }
    }
}
