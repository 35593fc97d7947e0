/*
 * On click, opens the system VPN settings by intent action and finishes the help activity. If no
 * activity handles that action, startActivity throws and finish is not reached.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Intent;
import android.view.View;

class L2tpVpnSettingsListener implements View.OnClickListener {

    final L2TPHelpActivity activity;

    L2tpVpnSettingsListener(L2TPHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent("android.net.vpn.SETTINGS"));
        activity.finish();
    }
}
