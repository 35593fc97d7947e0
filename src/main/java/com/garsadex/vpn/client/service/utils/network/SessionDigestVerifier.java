/*
 * Accepts a TLS session only when its message digest equals the configured extra value, with two
 * nulls counting as equal. requestWithCertificate attaches it to requests without a client
 * certificate when verification is enabled.
 */
package com.garsadex.vpn.client.service.utils.network;

import android.text.TextUtils;

import com.garsadex.vpn.client.service.https.SSLSession;
import com.garsadex.vpn.client.service.https.SslSessionVerifier;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;

class SessionDigestVerifier implements SslSessionVerifier {
    final HttpConnect httpConnect;

    SessionDigestVerifier(HttpConnect connect){
        this.httpConnect = connect;

    }

    @Override
    public boolean verify(SSLSession session) {
        return TextUtils.equals(SystemConfiguration.getInstance().getExtra(), session.getMessageDigest());
    }
}
