/*
 * A HostnameVerifier that hands every check to the platform default verifier from
 * HttpsURLConnection, so its answer always matches that default.
 */
package com.garsadex.vpn.client.service.utils.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 按平台默认规则校验域名
 */
public class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
