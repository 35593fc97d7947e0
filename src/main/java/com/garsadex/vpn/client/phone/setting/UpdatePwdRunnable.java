/*
 * Runs the password change for UpdatePwdActivity and posts message what 5 to the activity's
 * handler, where UpdatePwdHandler reads it. The result code goes in arg1 and the new password in
 * obj.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Message;

import com.garsadex.vpn.client.service.setting.UserSettingsHelper;

class UpdatePwdRunnable implements Runnable {
    
    UpdatePwdRunnable(final UpdatePwdActivity activity,
            final String newPassword, final String oldPassword) {
        this.activity = activity;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
    }
    
    final UpdatePwdActivity activity;
    final String newPassword;
    final String oldPassword;

    public void run() {
        int result = new UserSettingsHelper().changePassword(newPassword, oldPassword);

        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = result;
        msg.obj = newPassword;

        activity.handler.sendMessage(msg);
    }

}
