package com.garsadex.vpn.client.phone;

import android.view.View;

/**
 * Switches the resource hub to one of its tabs.
 */
class ResourceTabClickListener implements View.OnClickListener {
    final ResourceTabActivity activity;
    final String tab;

    ResourceTabClickListener(ResourceTabActivity activity, String tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        activity.showTab(tab);
    }
}
