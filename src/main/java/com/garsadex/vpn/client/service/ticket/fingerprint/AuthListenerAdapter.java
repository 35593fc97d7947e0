/*
 * Turns FingerprintManager's platform callbacks into AuthListener calls, mapping each platform
 * event to one listener method.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

final class AuthListenerAdapter extends FingerprintManager.AuthenticationCallback {

    final AuthListener listener;

    AuthListenerAdapter(AuthListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        listener.onError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        listener.onHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The platform CryptoObject is converted to a CryptoHolder. When the platform passes no
        // crypto object, the AuthResult carries a null holder.
        listener.onSuccess(new AuthResult(FingerprintApi.toCryptoHolder(result.getCryptoObject())));
    }

    @Override
    public void onAuthenticationFailed() {
        listener.onFailed();
    }

}
