package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

/**
 * Only refreshes the auth view; unlike the retry click, it does not re-run the current step.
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
        activity.refreshAuthView();
    }
}
