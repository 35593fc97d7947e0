/*
 * Dialog button handler that hides the soft keyboard and passes the field's text to the presenter
 * as the challenge.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class DialogTrimmedInputListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;
    final EditText input;

    DialogTrimmedInputListener(AuthActivity authActivity, View view, EditText editText) {
        activity = authActivity;
        this.view = view;
        input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        // Leading and trailing whitespace is stripped first, so an entry of only spaces arrives as
        // an empty string.
        activity.presenter.setChallenge(input.getText().toString().trim());
    }
}
