/*
 * Button handler that closes RemoteRcConfActivity by finishing it; this listener saves nothing.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class RemoteRcConfCloseClickListener implements View.OnClickListener {
    final RemoteRcConfActivity activity;

    RemoteRcConfCloseClickListener(RemoteRcConfActivity remoteRcConfActivity) {
        this.activity = remoteRcConfActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
