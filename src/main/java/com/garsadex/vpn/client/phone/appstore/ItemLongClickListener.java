/*
 * Long-click listener for action buttons that passes the tagged AppEntry to the adapter's
 * long-click callback.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.view.View;

import com.garsadex.vpn.client.service.appstore.AppEntry;

class ItemLongClickListener implements View.OnLongClickListener {
    final AppStoreAdapter adapter;

    ItemLongClickListener(AppStoreAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public boolean onLongClick(View v) {
        boolean rc = false;
        if (adapter.itemLongClickListener != null) {
            adapter.itemLongClickListener.onItemLongClick((AppEntry) v.getTag());
            // Reports the long click as consumed only when a callback handled it;
            // LongPressRunnable sets longClickFired from this result.
            rc = true;
        }
        return rc;
    }
}
