package com.garsadex.vpn.client.service.utils;

/**
 * Turns the session id (TWFID) into the credential that the PPTP/L2TP screens show and use as the
 * password when no password is saved.
 */
public final class CredentialFormatter {

    private CredentialFormatter() {
    }

    /**
     * Returns the session id without surrounding whitespace, or "" when there is none.
     */
    public static String format(String twfid) {
        return twfid == null ? "" : twfid.trim();
    }
}
