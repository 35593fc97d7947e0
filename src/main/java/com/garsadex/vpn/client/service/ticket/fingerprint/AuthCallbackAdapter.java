/*
 * Bridges AuthListener events into an AuthCallback, passing error, help and failure straight
 * through unchanged.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

final class AuthCallbackAdapter extends AuthListener {

    final AuthCallback callback;

    AuthCallbackAdapter(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int errMsgId, CharSequence errString) {
        callback.onError(errMsgId, errString);
    }

    @Override
    public void onHelp(int helpMsgId, CharSequence helpString) {
        callback.onHelp(helpMsgId, helpString);
    }

    @Override
    public void onSuccess(AuthResult result) {
        // The holder becomes a CryptoWrapper. A null holder, or one with no primitive set, puts a
        // null wrapper inside AuthSuccess.
        callback.onSuccess(new AuthSuccess(FingerprintBackend23.toCryptoWrapper(result.getCryptoHolder())));
    }

    @Override
    public void onFailed() {
        callback.onFailed();
    }

}
