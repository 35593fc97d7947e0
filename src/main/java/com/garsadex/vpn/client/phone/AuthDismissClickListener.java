package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

/**
 * On a click, hides the keyboard of the dialog view and then cancels the authentication.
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
        activity.hideSoftInput(view);
        activity.cancelAuth();
    }
}
