/*
 * Dialog button handler that calls ConnectActivity.openWifiPicker; the button index and the dialog
 * itself are ignored.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class ConnectConfirmListener implements DialogInterface.OnClickListener {
    final ConnectActivity activity;

    ConnectConfirmListener(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openWifiPicker();
    }
}
