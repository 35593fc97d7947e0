/*
 * Key listener for a view inside a SettingListActivity dialog; it turns a key press into a click
 * on the dialog's positive button.
 */
package com.garsadex.vpn.client.phone.setting;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

class SettingListDialogKeyListener implements View.OnKeyListener {
    final SettingListActivity activity;
    final AlertDialog dialog;

    SettingListDialogKeyListener(SettingListActivity settingListActivity, AlertDialog alertDialog) {
        this.activity = settingListActivity;
        this.dialog = alertDialog;
    }

    // Centre and enter keys press the dialog's positive button
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        // Only the down event, action 0, acts, so one press clicks once rather than on both down
        // and up; other keys return false and pass through.
        if (keyEvent.getAction() == 0 && (keyCode == 23 || keyCode == 66)) {
            this.dialog.getButton(-1).performClick();
        } else {
            handled = false;
        }
        return handled;
    }
}
