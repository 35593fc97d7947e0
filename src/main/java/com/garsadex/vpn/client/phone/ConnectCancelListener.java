/*
 * Dialog button handler that sends ConnectActivity into its update flow through gotoUpdate,
 * whatever button index was pressed.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class ConnectCancelListener implements DialogInterface.OnClickListener {
    final ConnectActivity activity;

    ConnectCancelListener(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.gotoUpdate();
    }
}
