/*
 * Shared click listener for action buttons: it reads the AppEntry from the button's tag and
 * forwards it to the adapter's click callback, if one is set.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.view.View;

import com.garsadex.vpn.client.service.appstore.AppEntry;

class ItemClickListener implements View.OnClickListener {
    final AppStoreAdapter adapter;

    ItemClickListener(AppStoreAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick2((AppEntry) v.getTag());
        }
    }
}
