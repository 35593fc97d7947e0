package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

/**
 * On the cancel button, hides the keyboard, cancels the authentication and purges the timer.
 */
class DialogOkPurgeListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;

    DialogOkPurgeListener(AuthActivity authActivity, View view2) {
        activity = authActivity;
        view = view2;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.hideSoftInput(view);
        activity.cancelAuth();
        activity.smsTimer.purge();
    }
}
