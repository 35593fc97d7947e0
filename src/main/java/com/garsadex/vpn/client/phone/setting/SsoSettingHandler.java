/*
 * Handles SSO save results on the handler's thread. Message 1 carries SsoManager's result code;
 * message 2 means the length check failed.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Handler;
import android.os.Message;

class SsoSettingHandler extends Handler {
    
    SsoSettingHandler(final SsoSettingListActivity activity) {
        this.activity = activity;
    }
    
    final SsoSettingListActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1 :
            activity.dismissDialog(2);
            activity.showRootDeniedDialog();
            // Any nonzero result shows dialog id 4. A zero result invalidates the adapter so the
            // list is drawn again.
            if (msg.arg1 != 0) {
                activity.showDialog(4);
            } else {
                activity.settingAdapter.notifyDataSetInvalidated();
            }
            break;
        case 2: 
            activity.dismissDialog(2);
            activity.showDialog(5);
            break;
        default:
            break;
        }
    }

}
