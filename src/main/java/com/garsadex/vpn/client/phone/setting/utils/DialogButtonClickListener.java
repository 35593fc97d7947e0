package com.garsadex.vpn.client.phone.setting.utils;

import android.content.DialogInterface;
import android.view.View;

/**
 * Passes a click on a CustomDialog button to the dialog's DialogInterface.OnClickListener with the
 * button's "which" value. Without a listener the click only dismisses the dialog.
 */
class DialogButtonClickListener implements View.OnClickListener {

    DialogButtonClickListener(final CustomDialog dialog,
            final DialogInterface.OnClickListener listener, final int which) {
        this.dialog = dialog;
        this.listener = listener;
        this.which = which;
    }

    final CustomDialog dialog;

    final DialogInterface.OnClickListener listener;

    final int which;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(dialog, which);
        } else {
            dialog.dismiss();
        }
    }
}
