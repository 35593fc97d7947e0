package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

/**
 * Cancels the authentication; unlike the retry click, it does not show the current tab again.
 */
class AuthCancelRetryListener implements DialogInterface.OnCancelListener
{
    final AuthActivity activity;

    AuthCancelRetryListener(AuthActivity authActivity)
    {
        this.activity = authActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelAuth();
    }
}
