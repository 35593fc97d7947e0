/*
 * When the dialog is cancelled, logs the event and then asks the activity to abort the
 * authentication in progress.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.utils.logger.Log;

class AuthCancelAbortListener implements DialogInterface.OnCancelListener
{
    final AuthActivity activity;

    AuthCancelAbortListener(AuthActivity authActivity)
    {
        this.activity = authActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.logInfo("AuthActivity", "Authentication cancelling.");
        activity.cancelAuth();
    }
}
