/*
 * Intermediate fingerprint callback between the platform adapter and the app layer, whose handlers
 * default to doing nothing.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

public abstract class AuthListener {
    public void onError(int errMsgId, CharSequence errString) {}
    public void onHelp(int helpMsgId, CharSequence helpString) {}
    public void onSuccess(AuthResult result) {}
    public void onFailed() {}
}
