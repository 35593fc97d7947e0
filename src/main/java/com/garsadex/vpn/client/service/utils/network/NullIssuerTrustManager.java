/*
 * A package-private, final X509TrustManager whose getAcceptedIssuers returns null, where
 * AcceptAllTrustManager returns an empty array.
 */
package com.garsadex.vpn.client.service.utils.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class NullIssuerTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
