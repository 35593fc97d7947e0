/*
 * Dialog click handler that ignores which and asks SettingListActivity to show dialog 4, the same
 * as SettingListShowDialogFourAltListener.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class SettingListShowDialogFourListener implements DialogInterface.OnClickListener {
    final SettingListActivity activity;

    SettingListShowDialogFourListener(SettingListActivity settingListActivity) {
        this.activity = settingListActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showDialog(4);
    }
}
