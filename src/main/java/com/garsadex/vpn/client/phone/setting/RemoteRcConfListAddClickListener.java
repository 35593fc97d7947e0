/*
 * Button handler on the host list screen that calls addHost on RemoteRcConfListActivity each time
 * it is tapped.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class RemoteRcConfListAddClickListener implements View.OnClickListener {
    final RemoteRcConfListActivity activity;

    RemoteRcConfListAddClickListener(RemoteRcConfListActivity remoteRcConfListActivity) {
        this.activity = remoteRcConfListActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.addHost();
    }
}
