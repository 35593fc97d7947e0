/*
 * Handler for results sent to SettingListActivity. Every message dismisses dialog 2 first, even
 * one with an unknown what value, and only what values 4 and 5 lead to a further call.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Handler;
import android.os.Message;

class SettingListHandler extends Handler {
    final SettingListActivity activity;

    SettingListHandler(SettingListActivity settingListActivity) {
        this.activity = settingListActivity;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.dismissDialog(2);
        switch (message.what) {
            case 4:
                // obj's text must be a decimal int, such as "3", or parseInt throws
                // NumberFormatException.
                this.activity.onWrongTimesChanged(Integer.parseInt(message.obj.toString()));
                return;
            case 5:
                this.activity.handlePasswordResult(message.arg1, message.obj.toString());
                return;
            default:
                return;
        }
    }
}
