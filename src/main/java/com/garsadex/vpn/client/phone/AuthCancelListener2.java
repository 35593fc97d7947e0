package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;

class AuthCancelListener2 implements DialogInterface.OnCancelListener {
    final AuthActivity activity;
    final View view;

    AuthCancelListener2(AuthActivity authActivity, View view2) {
        this.activity = authActivity;
        this.view = view2;
    }

    /**
     * Cancelling the dialog restores the given view first, then resets authentication state, in
     * that order.
     */
    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.hideSoftInput(this.view);
        this.activity.cancelAuth();
    }
}
