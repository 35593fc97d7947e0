/*
 * On cancel, clears the activity's current dialog reference, hides the soft keyboard, cancels
 * authentication, and purges cancelled tasks from the activity's smsTimer queue.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

class DialogCancelPurgeListener implements DialogInterface.OnCancelListener {

    final AuthActivity activity;
    final View view;

    DialogCancelPurgeListener(AuthActivity authActivity, View view) {
        activity = authActivity;
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.currentDialog = null;
        activity.hideSoftInput(view);
        activity.cancelAuth();
        activity.smsTimer.purge();
    }
}
