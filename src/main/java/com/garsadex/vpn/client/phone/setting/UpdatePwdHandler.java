/*
 * Handles UpdatePwdRunnable's message what 5 by passing the result code and the new password to
 * handleUpdateResult. Other codes are ignored.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Handler;
import android.os.Message;

class UpdatePwdHandler extends Handler {

    UpdatePwdHandler(final UpdatePwdActivity activity) {
        this.activity = activity;
    }

    final UpdatePwdActivity activity;

    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 5:
            activity.handleUpdateResult(msg.arg1, msg.obj.toString());
            break;

        default:
            break;
        }
    }

}
