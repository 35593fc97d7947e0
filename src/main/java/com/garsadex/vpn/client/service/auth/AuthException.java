package com.garsadex.vpn.client.service.auth;

/**
 * A certificate or login step that cannot go on, e.g. a certificate whose file name is taken.
 */
public class AuthException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthException() {
        super();
    }

    public AuthException(String message) {
        super(message);
    }
}
