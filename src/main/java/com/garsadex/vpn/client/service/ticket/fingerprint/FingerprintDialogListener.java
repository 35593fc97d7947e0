/*
 * Receives the fingerprint dialog's outcomes: success, errors, dismissal, and button clicks along
 * with the clicked button's tag.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

public interface FingerprintDialogListener {

    void onDismiss();

    void onAuthSuccess(FingerprintDialog dialog);

    void onNegativeClick(NegativeTag tag, FingerprintDialog dialog);

    void onPositiveClick(PositiveTag tag, FingerprintDialog dialog);

    void onAuthError(FingerprintDialog dialog);

}
