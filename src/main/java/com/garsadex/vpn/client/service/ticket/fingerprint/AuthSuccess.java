/*
 * Carries the CryptoWrapper of a successful authentication to AuthCallback.onSuccess.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

public final class AuthSuccess {

    private CryptoWrapper wrapper;

    public AuthSuccess(CryptoWrapper wrapper) {
        this.wrapper = wrapper;
    }

}
