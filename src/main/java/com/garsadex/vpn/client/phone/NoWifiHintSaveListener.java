/*
 * On a dialog click, saves the checkbox state under "WelcomeActivity.noWifiHint" in
 * ConnectActivity's private preferences, then continues with showConnectFrame.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class NoWifiHintSaveListener implements DialogInterface.OnClickListener {
    final ConnectActivity activity;
    final CheckBox checkBox;

    NoWifiHintSaveListener(ConnectActivity connectActivity, CheckBox checkBox) {
        this.activity = connectActivity;
        this.checkBox = checkBox;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        boolean isChecked = this.checkBox.isChecked();
        // getPreferences uses a file that belongs to this activity alone, so only
        // ConnectActivity's own preferences hold this key.
        SharedPreferences.Editor edit = this.activity.getPreferences(0).edit();
        edit.putBoolean("WelcomeActivity.noWifiHint", isChecked);
        edit.apply();
        this.activity.showConnectFrame();
    }
}
