package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * The username and password are captured when the dialog is built. On a click, the dialog is
 * released first and then the login is submitted with the typed checksum as entered, even if it is
 * empty.
 */
class AuthPasswordSubmitListener implements DialogInterface.OnClickListener {
    final AuthActivity activity;
    final View view;
    final EditText input;
    final String username;
    final String realm;

    AuthPasswordSubmitListener(AuthActivity activity, View progressView, EditText editText, String oldUsername, String oldRealm)
    {
        this.activity = activity;
        this.view = progressView;
        this.input = editText;
        this.username = oldUsername;
        this.realm = oldRealm;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        activity.currentDialog = null;

        String newPassword = input.getText().toString();
        activity.presenter.showPrompt(this.username, this.realm, newPassword);
    }
}
