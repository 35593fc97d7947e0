/*
 * Holds the single FingerprintCipherManager, built when getInstance first touches this class.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

class FingerprintCipherManagerHolder {

    static final FingerprintCipherManager instance = new FingerprintCipherManager();

}
