/*
 * Handles a pick in a host action dialog of RemoteRcConfListActivity: row 0 calls editHost, and
 * every other row index, such as 1, calls deleteHost.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class RemoteRcConfListChoiceListener implements DialogInterface.OnClickListener {
    final RemoteRcConfListActivity activity;

    RemoteRcConfListChoiceListener(RemoteRcConfListActivity remoteRcConfListActivity) {
        this.activity = remoteRcConfListActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            this.activity.editHost();
        } else {
            this.activity.deleteHost();
        }
    }
}
