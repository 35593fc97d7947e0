/*
 * Fluent builder that collects options in a DialogParams and, on build, attaches them to a new
 * FingerprintDialog as fragment arguments.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.os.Bundle;

public class FingerprintDialogBuilder {

    /**
     * Options left unset keep the DialogParams defaults, for example cancelable and dismissOnly
     * true and textSize 35.
     */
    private DialogParams params = new DialogParams();

    public FingerprintDialogBuilder() {
        // NONOP
    }

    public FingerprintDialogBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }

    public FingerprintDialogBuilder setDismissOnly(boolean dismissOnly) {
        params.dismissOnly = dismissOnly;
        return this;
    }

    public FingerprintDialogBuilder setAnimation(int anim) {
        params.animation = anim;
        return this;
    }

    public FingerprintDialogBuilder setTextSize(int textSize) {
        params.textSize = textSize;
        return this;
    }

    public FingerprintDialog build() {
        FingerprintDialog dialog = new FingerprintDialog();
        Bundle bundle = new Bundle();
        // The dialog has to read its params back under this same key.
        bundle.putParcelable("Key.Dialog.Params", params);
        dialog.setArguments(bundle);
        return dialog;
    }

}
