/*
 * Dialog button handler that calls ConnectActivity.openWifiPicker, the same action
 * ConnectConfirmListener takes; the button index is not used.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class ConnectRetryListener implements DialogInterface.OnClickListener {
    final ConnectActivity activity;

    ConnectRetryListener(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openWifiPicker();
    }
}
