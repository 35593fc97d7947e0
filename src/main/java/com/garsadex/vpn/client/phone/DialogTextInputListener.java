package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Submits the typed code as entered, without trimming.
 */
class DialogTextInputListener implements DialogInterface.OnClickListener {

    final AuthActivity activity;
    final View view;
    final EditText input;

    DialogTextInputListener(AuthActivity authActivity, View view2, EditText editText) {
        activity = authActivity;
        view = view2;
        input = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int arg1) {
        activity.hideSoftInput(view);
        // The timer is purged only after the code has been handed to the controller.
        activity.presenter.showMessage(input.getText().toString());
        activity.smsTimer.purge();
    }
}
