/*
 * Clicking this dialog button hides the soft keyboard for the given view and cancels the
 * activity's authentication.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

class DialogConfirmListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;

    DialogConfirmListener(AuthActivity authActivity, View view) {
        activity = authActivity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        activity.cancelAuth();
    }
}
