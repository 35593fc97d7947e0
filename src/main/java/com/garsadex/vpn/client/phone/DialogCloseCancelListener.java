/*
 * Cancel handler for a dialog: hides the soft keyboard tied to the given view, then tells the
 * activity to cancel authentication.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

class DialogCloseCancelListener implements DialogInterface.OnCancelListener {

    final AuthActivity activity;
    final View view;

    DialogCloseCancelListener(AuthActivity authActivity, View view) {
        activity = authActivity;
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.hideSoftInput(view);
        activity.cancelAuth();
    }
}
