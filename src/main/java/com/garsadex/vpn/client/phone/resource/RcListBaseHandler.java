/*
 * Turns message codes into dialogs on the activity, running on the thread of the Looper where the
 * handler was created.
 */
package com.garsadex.vpn.client.phone.resource;

import android.os.Handler;
import android.os.Message;

class RcListBaseHandler extends Handler {

    final RcListBaseActivity activity;

    RcListBaseHandler(final RcListBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Code 1 calls callShowRootDeniedDialog; code 2 and every other code call
        // callShowUsernameDialog, so an unknown code still shows that dialog.
        switch (msg.what) {
            case 1: {
                RcListBaseActivity.callShowRootDeniedDialog(activity);
                break;
            }
            case 2: {
                RcListBaseActivity.callShowUsernameDialog(activity);
                break;
            }
            default: {
                RcListBaseActivity.callShowUsernameDialog(activity);
                break;
            }
        }
    }
}
