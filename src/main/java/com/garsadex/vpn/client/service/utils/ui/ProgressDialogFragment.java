/*
 * Shows a platform ProgressDialog with a message and cancelability read from arguments set by
 * ProgressDialogFragmentBuilder.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle args) {
        Bundle arguments = getArguments();

        ProgressDialog dialog = new ProgressDialog(getActivity());

        // getString needs a valid string resource, so the builder must set message_id; cancelable
        // defaults to true when it is missing.
        int messageId = arguments.getInt("message_id");
        boolean cancelable = arguments.getBoolean("cancelable", true);


        dialog.setMessage(getString(messageId));
        setCancelable(cancelable);


        return dialog;
    }

}
