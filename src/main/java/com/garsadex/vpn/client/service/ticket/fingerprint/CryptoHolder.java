/*
 * Holds one Signature, Cipher or Mac for the platform layer. Each constructor sets its own field
 * and nulls the other two.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class CryptoHolder {
    private final Signature signature;
    private final Cipher cipher;
    private final Mac mac;

    /**
     * A null argument leaves all three fields null, which every converter treats as no crypto at
     * all.
     */
    public CryptoHolder(Signature signature) {
        this.signature = signature;
        cipher = null;
        mac = null;
    }

    public CryptoHolder(Cipher cipher) {
        this.cipher = cipher;
        signature = null;
        mac = null;
    }

    public CryptoHolder(Mac mac) {
        this.mac = mac;
        cipher = null;
        signature = null;
    }

    public Signature getSignature() {
        return signature;
    }

    public Cipher getCipher() {
        return cipher;
    }

    public Mac getMac() {
        return mac;
    }
}
