/*
 * On a click, builds a message with what set to 2, hands it straight to the activity's presenter,
 * and then dismisses the dialog.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.os.Message;

class AuthMessageClickListener implements DialogInterface.OnClickListener {
    final AuthActivity activity;

    AuthMessageClickListener(AuthActivity authActivity)
    {
        this.activity = authActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Message success = new Message();
        success.what = 2;
        activity.presenter.dispatchMessage(success);
        dialog.dismiss();
    }
}
