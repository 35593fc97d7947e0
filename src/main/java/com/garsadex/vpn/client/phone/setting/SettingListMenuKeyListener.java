/*
 * Dialog key listener for SettingListActivity that swallows two keys on both down and up events,
 * so they do nothing while the dialog is open; every other key returns false.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SettingListMenuKeyListener implements DialogInterface.OnKeyListener {
    final SettingListActivity activity;

    SettingListMenuKeyListener(SettingListActivity settingListActivity) {
        this.activity = settingListActivity;
    }

    // Consumes the search and menu keys
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        if (keyCode == 84 || keyCode == 82) {
            return true;
        }
        return false;
    }
}
