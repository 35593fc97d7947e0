/*
 * Dialog button handler. It hides the soft keyboard, then passes the field's text unchanged to the
 * presenter as the certificate path.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class InputCommitListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;
    final EditText input;

    InputCommitListener(AuthActivity authActivity, View view, EditText editText) {
        activity = authActivity;
        this.view = view;
        input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        activity.presenter.setCertPath(input.getText().toString());
    }
}
