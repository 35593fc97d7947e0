/*
 * Treats pressing Enter in a view as a click: on key-down of code 66 it calls
 * ConnectActivity.onClick with that view and consumes the event.
 */
package com.garsadex.vpn.client.phone;

import android.view.KeyEvent;
import android.view.View;

class ConnectEnterKeyListener implements View.OnKeyListener {
    final ConnectActivity activity;

    ConnectEnterKeyListener(ConnectActivity connectActivity) {
        this.activity = connectActivity;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Action 0 is key-down, so the key-up of the same press is not consumed and onClick runs
        // once per press.
        if (keyEvent.getAction() != 0 || 66 != keyCode) {
            return false;
        }
        this.activity.onClick(view);
        return true;
    }
}
