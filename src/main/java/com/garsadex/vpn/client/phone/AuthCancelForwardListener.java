/*
 * Turns a dialog cancel into a positive-button click on the supplied click listener, so cancelling
 * acts like confirming; a null listener makes cancelling do nothing.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class AuthCancelForwardListener implements DialogInterface.OnCancelListener
{
    final AuthActivity activity;
    final DialogInterface.OnClickListener listener;

    AuthCancelForwardListener(AuthActivity authActivity, DialogInterface.OnClickListener listener)
    {
        this.activity = authActivity;
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (listener != null)
        {
            // Passes activity.currentDialog rather than the cancelled dialog, so the listener sees
            // whichever dialog the activity holds now.
            listener.onClick(activity.currentDialog, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
