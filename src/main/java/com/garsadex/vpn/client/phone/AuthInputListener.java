/*
 * Dialog button handler. It hides the soft keyboard for the given view, then sends the text from
 * the dialog's field, untrimmed, to the auth activity's presenter as the server.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class AuthInputListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;
    final EditText input;

    AuthInputListener(AuthActivity authActivity, View view, EditText editText) {
        activity = authActivity;
        this.view = view;
        input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        activity.presenter.setServer(input.getText().toString());
    }
}
