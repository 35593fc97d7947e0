package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

/**
 * On the cancel button, hides the keyboard and cancels the authentication.
 */
class DialogPositiveListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;

    DialogPositiveListener(AuthActivity authActivity, View view) {
        activity = authActivity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        activity.cancelAuth();
    }
}
