/*
 * App-wide entry point for fingerprint checks. It forwards availability queries to
 * FingerprintCompat. On authenticate it registers itself as the callback and relays each event to
 * whichever AuthCallback is current. cancel stops the request and clears that callback, so later
 * events are dropped.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.support.v4.os.CancellationSignal;

public class FingerprintAuthenticator extends AuthCallback {

    private FingerprintCompat manager = null;
    private CancellationSignal cancellationSignal = null;
    private AuthCallback callback = null;

    public static final FingerprintAuthenticator getInstance() {
        return FingerprintAuthenticatorHolder.instance;
    }

    FingerprintAuthenticator() {
        manager = FingerprintCompat.getInstance();
    }

    public boolean isHardwareDetected() {
        return manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return manager.hasEnrolledFingerprints();
    }

    /**
     * True only when the hardware exists and at least one fingerprint is enrolled. The &&
     * short-circuits, so enrollment is never queried without hardware.
     */
    public boolean isAvailable() {
        return isHardwareDetected() && hasEnrolledFingerprints();
    }

    /**
     * Each call replaces the stored callback and signal, and passes flags of 0 and a null handler.
     */
    public void authenticate(CryptoWrapper crypto, AuthCallback callback) {
        this.callback = callback;
        cancellationSignal = new CancellationSignal();
        manager.authenticate(crypto, 0, cancellationSignal, this, null);
    }

    /**
     * Nulling the signal makes a second cancel a no-op. The callback is cleared even when no
     * request was ever started.
     */
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

        callback = null;
    }

    @Override
    public void onSuccess(AuthSuccess result) {

        super.onSuccess(result);

        // This null check is what drops events that arrive after cancel.
        if (callback != null) {
            callback.onSuccess(result);
        }

    }

    @Override
    public void onHelp(int helpMsgId, CharSequence helpString) {

        super.onHelp(helpMsgId, helpString);

        if (callback != null) {
            callback.onHelp(helpMsgId, helpString);
        }
    }

    @Override
    public void onFailed() {

        super.onFailed();

        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public void onError(int errMsgId, CharSequence errString) {

        super.onError(errMsgId, errString);

        if (callback != null) {
            callback.onError(errMsgId, errString);
        }
    }

}
