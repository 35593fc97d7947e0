/*
 * Consumes the search (84) and menu (82) keys for the dialog it is attached to; any other key
 * returns false and keeps the dialog's default handling.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConnectMenuKeyFilter implements DialogInterface.OnKeyListener {
    final ConnectActivity activity;

    ConnectMenuKeyFilter(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        return 84 == keyCode || 82 == keyCode;
    }
}
