/*
 * When its dialog is cancelled, first hides the soft input tied to the stored view, then calls
 * cancelAuth on AuthActivity.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

class PasswordDialogCancelListener implements DialogInterface.OnCancelListener {
    final AuthActivity activity;
    final View view;

    PasswordDialogCancelListener(AuthActivity authActivity, View view) {
        this.activity = authActivity;
        this.view = view;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        this.activity.hideSoftInput(this.view);
        this.activity.cancelAuth();
    }
}
