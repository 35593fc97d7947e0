/*
 * Sends a negative-button click of an AlertDialogFragment to its listener.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

    final AlertDialogFragment fragment;

    NegativeClickListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the fragment's activity listener when present; otherwise it looks up the target
        // fragment or activity, and does nothing if neither implements AlertDialogListener.
        if (fragment.listener == null) {
            AlertDialogListener callback = fragment.getCallback();
            if (callback != null) {
                callback.onNegativeClicked(fragment);
            }
        } else {
            fragment.listener.onNegativeClicked(fragment);
        }

    }
}
