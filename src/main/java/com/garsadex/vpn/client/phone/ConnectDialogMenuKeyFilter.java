/*
 * Key filter for a connect dialog that consumes the search (84) and menu (82) key codes by
 * returning true; every other key returns false and is handled normally.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ConnectDialogMenuKeyFilter implements DialogInterface.OnKeyListener {
    final ConnectActivity activity;

    ConnectDialogMenuKeyFilter(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        return 84 == keyCode || 82 == keyCode;
    }
}
