/*
 * Drives the fingerprint dialog's UI from authentication events. It rewrites the status and hint
 * texts, shakes the status view on retries, and switches the buttons between a single dismiss
 * button and a cancel-plus-logout pair. Which layout appears depends on the dialog's verifyMode,
 * its ticketAuth type and its dismissOnly flag, all read from shared FingerprintDialog fields.
 * Each button gets a NegativeTag or PositiveTag so the clicked action can be told apart. Success
 * reaches the dialog listener after a short delay; errors reach it at once.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

class DialogAuthCallback extends AuthCallback {

    final FingerprintDialog dialog;

    DialogAuthCallback(FingerprintDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows the success text first, then waits 600 ms before notifying the listener so the message
     * is visible. View.postDelayed runs the runnable on the UI thread.
     */
    @Override
    public void onSuccess(AuthSuccess result) {

        super.onSuccess(result);

        dialog.statusView.setText(R.string.fingerprint_auth_success);
        dialog.statusView.postDelayed(new AuthSuccessRunnable(this), 600);

    }

    @Override
    public void onHelp(int helpMsgId, CharSequence helpString) {

        super.onHelp(helpMsgId, helpString);

        Log.logDebug("FingerprintDialog", "onAuthenticationHelp: " + helpMsgId + ":" + helpString);

        // The shake animation is loaded from the dialog's activity on each call, and the
        // platform's help text replaces the status.
        Animation shakeAnim = AnimationUtils.loadAnimation(dialog.getActivity(), R.anim.once_again_shake);
        dialog.statusView.setText(helpString);
        dialog.statusView.startAnimation(shakeAnim);
    }

    /**
     * Called for a finger that was read but not matched. The platform keeps listening, so the
     * dialog shows a retry prompt and adjusts its buttons.
     */
    @Override
    public void onFailed() {
        super.onFailed();

        Animation shakeAnim = AnimationUtils.loadAnimation(dialog.getActivity(), R.anim.once_again_shake);

        // When verifyMode equals 1, each handled auth type ends with one dismiss button.
        // TICKET_AUTH_FREE has no case there, so it leaves the UI unchanged.
        if (1 == dialog.verifyMode) {
            switch (dialog.ticketAuth.getTicketAuthType()) {
                case TICKET_AUTH_BOTH:
                case TICKET_AUTH_INVALID:
                    // BOTH and INVALID set their own hint first, then share the FIGURE case's
                    // retry text, shake and dismiss button.
                    dialog.hintView.setText(R.string.verify_fingerprint_or_record_gestures);
                    // fall through
                case TICKET_AUTH_FIGURE:
                    dialog.statusView.setText(R.string.once_again);
                    dialog.statusView.startAnimation(shakeAnim);
                    dialog.setupDismissButton();
                    dialog.positiveButton.setText(R.string.cancel_fingerprint_authenticate);
                    dialog.positiveButton.setTag(PositiveTag.TAG_POSITIVE_DISMISS);
                    break;
            }
        } else {
            // Outside verifyMode 1, all four auth types share one path, and dismissOnly then
            // chooses between one dismiss button and a cancel-plus-logout pair.
            switch (dialog.ticketAuth.getTicketAuthType()) {
                case TICKET_AUTH_BOTH:
                case TICKET_AUTH_INVALID:
                case TICKET_AUTH_FIGURE:
                case TICKET_AUTH_FREE:
                    dialog.statusView.setText(R.string.once_again);
                    dialog.statusView.startAnimation(shakeAnim);
                    if (dialog.dismissOnly) {
                        dialog.hintView.setText(R.string.verify_your_fingerprint);
                        dialog.setupDismissButton();
                        dialog.positiveButton.setText(R.string.cancel_fingerprint_authenticate);
                        dialog.positiveButton.setTag(PositiveTag.TAG_POSITIVE_DISMISS);
                    } else {
                        // The hint mentions gestures only when ticketAuth reports that a gesture
                        // is configured.
                        dialog.hintView.setText(dialog.ticketAuth.isGestureConfigured() ? R.string.verify_your_fingerprint_or_gestures : R.string.verify_your_fingerprint);
                        // In the two-button layout the negative button cancels and the positive
                        // button logs off. Their tags record which action each one stands for.
                        dialog.setupLogoutButtons();
                        dialog.negativeButton.setText(R.string.cancel_fingerprint_authenticate);
                        dialog.positiveButton.setText(R.string.log_off);
                        dialog.negativeButton.setTag(NegativeTag.TAG_NEGATIVE_DISMISS);
                        dialog.positiveButton.setTag(PositiveTag.TAG_POSITIVE_LOGOUT);
                    }
                    break;
            }
        }
    }

    /**
     * Only lockout changes the UI, but every error, lockout or not, is still reported through
     * onAuthError.
     */
    @Override
    public void onError(int errMsgId, CharSequence errString) {

        super.onError(errMsgId, errString);

        // Any other error code skips the UI update entirely and goes straight to the listener.
        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                // Lockout mirrors onFailed but shows auth_failed as the status and the platform's
                // error text as the hint, with no shake.
                if (1 == dialog.verifyMode) {
                    switch (dialog.ticketAuth.getTicketAuthType()) {
                        case TICKET_AUTH_BOTH:
                        case TICKET_AUTH_INVALID:
                        case TICKET_AUTH_FIGURE:
                            dialog.statusView.setText(R.string.auth_failed);
                            dialog.hintView.setText(errString);
                            dialog.setupDismissButton();
                            dialog.positiveButton.setText(com.garsadex.vpn.client.awork.std.R.string.cancel_fingerprint_authenticate);
                            dialog.positiveButton.setTag(PositiveTag.TAG_POSITIVE_DISMISS);
                            break;
                    }
                } else {
                    switch (dialog.ticketAuth.getTicketAuthType()) {
                        case TICKET_AUTH_BOTH:
                        case TICKET_AUTH_INVALID:
                        case TICKET_AUTH_FIGURE:
                        case TICKET_AUTH_FREE:
                            dialog.statusView.setText(R.string.auth_failed);
                            dialog.hintView.setText(errString);
                            // With dismissOnly set, the dialog offers just a dismiss button;
                            // otherwise it offers cancel and log off.
                            if (dialog.dismissOnly) {
                                dialog.setupDismissButton();
                                dialog.positiveButton.setText(com.garsadex.vpn.client.awork.std.R.string.cancel_fingerprint_authenticate);
                                dialog.positiveButton.setTag(PositiveTag.TAG_POSITIVE_DISMISS);
                            } else {
                                dialog.setupLogoutButtons();
                                dialog.negativeButton.setText(com.garsadex.vpn.client.awork.std.R.string.cancel_fingerprint_authenticate);
                                dialog.positiveButton.setText(com.garsadex.vpn.client.awork.std.R.string.log_off);
                                dialog.negativeButton.setTag(NegativeTag.TAG_NEGATIVE_DISMISS);
                                dialog.positiveButton.setTag(PositiveTag.TAG_POSITIVE_LOGOUT);
                            }
                            break;
                    }
                }
                break;
        }
        // Runs after the switch, so the listener hears about every error code, not just lockout.
        dialog.getListener().onAuthError(dialog);
    }

}
