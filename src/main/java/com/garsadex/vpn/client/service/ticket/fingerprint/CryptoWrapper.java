/*
 * App-side counterpart of CryptoHolder that holds one Signature, Cipher or Mac.
 * FingerprintBackend23 copies between the two, checking cipher first, then signature, then mac.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * 仅仅允许某一种算法传递进来，不管是签名算法还是密码算法
 *
 */
public class CryptoWrapper {

    private final Signature signature;
    private final Cipher cipher;
    private final Mac mac;

    /**
     * A null argument leaves every field null, so conversion turns this wrapper into a null
     * holder.
     */
    public CryptoWrapper(Signature signature) {
        this.signature = signature;
        cipher = null;
        mac = null;
    }

    public CryptoWrapper(Cipher cipher) {
        this.cipher = cipher;
        signature = null;
        mac = null;
    }

    public CryptoWrapper(Mac mac) {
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
