/*
 * Holds the single FingerprintAuthenticator, built when getInstance first touches this class.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

class FingerprintAuthenticatorHolder {

    static final FingerprintAuthenticator instance = new FingerprintAuthenticator();

}
