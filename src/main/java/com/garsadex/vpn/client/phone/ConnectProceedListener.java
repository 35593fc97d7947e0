/*
 * Dialog button handler that moves ConnectActivity on to its connect view by calling
 * showConnectFrame, regardless of which button index was passed.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class ConnectProceedListener implements DialogInterface.OnClickListener {
    final ConnectActivity activity;

    ConnectProceedListener(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showConnectFrame();
    }
}
