package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.view.View;

/**
 * Hands a click on one of the fingerprint dialog's buttons to the dialog's listener, with the
 * action tag that the button carries.
 */
class FingerprintButtonListener implements View.OnClickListener {

    final FingerprintDialog dialog;

    FingerprintButtonListener(final FingerprintDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FingerprintDialogListener listener = dialog.getListener();
        if (listener == null) {
            dialog.dismiss();
            return;
        }
        if (v == dialog.positiveButton && v.getTag() instanceof PositiveTag) {
            listener.onPositiveClick((PositiveTag) v.getTag(), dialog);
        } else if (v == dialog.negativeButton && v.getTag() instanceof NegativeTag) {
            listener.onNegativeClick((NegativeTag) v.getTag(), dialog);
        }
    }
}
