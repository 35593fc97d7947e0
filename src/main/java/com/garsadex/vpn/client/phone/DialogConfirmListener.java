package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

/**
 * On confirm, resets the related view and tells the activity the dialog is closed.
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;

    DialogConfirmListener(AuthActivity authActivity, View view2) {
        activity = authActivity;
        view = view2;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.hideSoftInput(view);
        activity.cancelAuth();
    }
}
