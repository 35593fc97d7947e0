/*
 * Dialog button handler. It hides the soft keyboard, passes the field's text untrimmed to the
 * presenter's showMessage, and then purges cancelled tasks from the activity's smsTimer queue.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class DialogTextInputListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;
    final EditText input;

    DialogTextInputListener(AuthActivity authActivity, View view, EditText editText) {
        activity = authActivity;
        this.view = view;
        input = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftInput(view);
        activity.presenter.showMessage(input.getText().toString());
        activity.smsTimer.purge();
    }
}
