/*
 * Runs the password change off the calling thread and posts the outcome to SettingListActivity's
 * handler as message what 5. The helper's result code goes in arg1 and the new password in obj.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Message;

import com.garsadex.vpn.client.service.setting.UserSettingsHelper;

class PasswordChangeThread extends Thread {

    final PasswordChangeClickListener parent;
    
    final String newPassword;
    
    final String oldPassword;

    PasswordChangeThread(final PasswordChangeClickListener parent,
            final String newPassword, final String oldPassword) {
        this.parent = parent;

        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
    }

    @Override
    public void run() {
        int result = new UserSettingsHelper().changePassword(newPassword,
                oldPassword);

        // Message.obtain() takes a message from the shared pool, and sendMessage delivers it on
        // the handler's own thread.
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = result;
        msg.obj = newPassword;

        parent.activity.handler.sendMessage(msg);
    }

}
