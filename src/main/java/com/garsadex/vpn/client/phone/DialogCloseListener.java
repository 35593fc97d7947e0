/*
 * Dialog button handler that hides the soft keyboard for the given view and then cancels
 * authentication in the activity.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

class DialogCloseListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;

    DialogCloseListener(AuthActivity authActivity, View view) {
        activity = authActivity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        activity.cancelAuth();
    }
}
