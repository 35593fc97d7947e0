/*
 * Caches the name and value text views of one ServiceStateAdapter row, and is stored as that row's
 * tag for reuse.
 */
package com.garsadex.vpn.client.phone.setting;

import android.widget.TextView;

class ServiceStateViewHolder {
    TextView nameView;
    final ServiceStateAdapter adapter;
    TextView valueView;

    ServiceStateViewHolder(ServiceStateAdapter serviceStateAdapter) {
        this.adapter = serviceStateAdapter;
    }
}
