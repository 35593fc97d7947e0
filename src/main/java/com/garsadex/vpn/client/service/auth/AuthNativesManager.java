package com.garsadex.vpn.client.service.auth;

import java.util.Map;

/**
 * Native helpers of the login: encryption of the EMM authorization payload and of the mobile id,
 * and the authorization check request. They live in the HTTP library.
 */
public final class AuthNativesManager {
    private static final AuthNativesManager INSTANCE = new AuthNativesManager();

    static {
        System.loadLibrary("http");
    }

    private AuthNativesManager() {
    }

    public static AuthNativesManager getInstance() {
        return INSTANCE;
    }

    public native String nEncryptoData(String data);

    public native String nDecryptoData(String data);

    public native String nRequetAuthorCheck(String url, Map<String, String> params, String method,
            String cipher);

    public native String nEncryptMobileId(String mobileId);

    /** The mobile id form of gateways older than 7.6.1. */
    public native String nDeprecatedEncryptMobileId(String mobileId);
}
