/*
 * On a dialog cancel, hides the soft keyboard tied to the given view and then asks the activity to
 * cancel the authentication.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

class AuthCancelListener implements DialogInterface.OnCancelListener {
    final AuthActivity activity;
    final View view;

    AuthCancelListener(AuthActivity activity, View progressView)
    {
        this.activity = activity;
        this.view = progressView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.hideSoftInput(view);
        activity.cancelAuth();
    }
}
