/*
 * Button handler in RemoteRcConfActivity that calls saveConnection on each tap, with no checks of
 * its own.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class RemoteRcConfActionClickListener implements View.OnClickListener {
    final RemoteRcConfActivity activity;

    RemoteRcConfActionClickListener(RemoteRcConfActivity remoteRcConfActivity) {
        this.activity = remoteRcConfActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.saveConnection();
    }
}
