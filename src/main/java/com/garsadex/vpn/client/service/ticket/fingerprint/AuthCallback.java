/*
 * Receives fingerprint outcomes through empty default handlers, so subclasses override just the
 * events they need.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

public abstract class AuthCallback {
    public void onError(int errMsgId, CharSequence errString) {}
    public void onHelp(int helpMsgId, CharSequence helpString) {}
    public void onSuccess(AuthSuccess result) {}
    public void onFailed() {}
}
