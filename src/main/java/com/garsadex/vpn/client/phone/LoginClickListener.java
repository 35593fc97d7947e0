/*
 * Handles the confirm button of the account and password dialog. After hiding the keyboard, it
 * checks the account and then either shows an info alert or passes the credentials to the
 * presenter.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.garsadex.vpn.client.awork.std.R;

class LoginClickListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;
    final EditText passwordField;
    final EditText userField;

    LoginClickListener(AuthActivity authActivity, View view, EditText editText, EditText passwordField) {
        activity = authActivity;
        this.view = view;
        userField = editText;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        // Only the account is trimmed, so the password is used exactly as typed, spaces included.
        String account = userField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // A blank or whitespace-only account shows the alert, and its button runs
        // EmptyUserRetryListener. When the account is present, the third argument to showPrompt is
        // always empty here.
        if (account.length() == 0) {
            activity.showAlertDialog(R.string.info, R.string.pswd_auth_user_empty, android.R.drawable.ic_dialog_info, new EmptyUserRetryListener(this));
        } else {
            activity.presenter.showPrompt(account, password, "");
        }
    }
}
