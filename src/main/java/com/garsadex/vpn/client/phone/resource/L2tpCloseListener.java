/*
 * Closes the L2TP help screen: on click it sets the activity's helpStep to -1 and then finishes
 * the activity.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class L2tpCloseListener implements View.OnClickListener {

    final L2TPHelpActivity activity;

    L2tpCloseListener(L2TPHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.helpStep = -1;
        activity.finish();
    }
}
