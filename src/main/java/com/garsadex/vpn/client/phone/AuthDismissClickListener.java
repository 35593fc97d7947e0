package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

/**
 * On a click, passes the progress view to AuthActivity.access$3400 and then tells the controller
 * the dialog closed.
 */
class AuthDismissClickListener implements DialogInterface.OnClickListener {
    final AuthActivity activity;
    final View view;

    AuthDismissClickListener(AuthActivity activity, View progressView)
    {
        this.activity = activity;
        this.view = progressView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AuthActivity.access$3400(activity, view);
        activity.authController.onDialogClosed();
    }
}
