/*
 * Dialog click handler that ignores which button was pressed and asks SettingListActivity to show
 * dialog 3.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class SettingListShowDialogThreeListener implements DialogInterface.OnClickListener {
    final SettingListActivity activity;

    SettingListShowDialogThreeListener(SettingListActivity settingListActivity) {
        this.activity = settingListActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showDialog(3);
    }
}
