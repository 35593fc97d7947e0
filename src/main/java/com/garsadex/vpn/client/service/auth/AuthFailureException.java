package com.garsadex.vpn.client.service.auth;

/**
 * A certificate that holds no usable X.509 certificate or subject.
 */
public class AuthFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthFailureException() {
        super();
    }

    public AuthFailureException(String message) {
        super(message);
    }
}
