/*
 * Opens the resource configuration for the list row whose id RcListAdapter stored as the clicked
 * button's tag.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class RcListConfigClickListener implements View.OnClickListener {

    final RcListAdapter adapter;

    RcListConfigClickListener(final RcListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View view) {
        // The tag is cast to String, so the id stored in the map must be a String.
        adapter.activity.openResourceConfig((String) view.getTag());
    }

}
