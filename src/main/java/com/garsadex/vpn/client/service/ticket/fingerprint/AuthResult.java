/*
 * Carries the CryptoHolder of a successful platform authentication to AuthListener.onSuccess; the
 * holder may be null.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

public final class AuthResult {
    private CryptoHolder holder;

    public AuthResult(CryptoHolder holder) {
        this.holder = holder;
    }

    public CryptoHolder getCryptoHolder() {
        return holder;
    }
}
