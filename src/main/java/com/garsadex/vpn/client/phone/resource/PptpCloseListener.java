/*
 * Closes the PPTP help screen: on click it sets the activity's helpStep to -1 and then finishes
 * the activity.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class PptpCloseListener implements View.OnClickListener {

    final PPTPHelpActivity activity;

    PptpCloseListener(PPTPHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.helpStep = -1;
        activity.finish();
    }
}
