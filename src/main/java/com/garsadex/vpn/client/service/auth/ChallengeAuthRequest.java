/*
 * Submits a RADIUS challenge answer: requestAuth posts the bundle's "challenge" string as
 * svpn_inputradius to preUrl plus /por/login_radius.csp and the inherited request query. It uses
 * the cipher suite and version code from SystemConfiguration. It returns the response text, or
 * null after an SFException, whose error code is stored in the inherited errorCode.
 */
package com.garsadex.vpn.client.service.auth;

import android.os.Bundle;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

public class ChallengeAuthRequest extends Authentication {

    public ChallengeAuthRequest() {
        super(6);
    }

    @Override
    protected String requestAuth(String preUrl, Bundle bundle) {
        String url = preUrl + "/por/login_radius.csp";
        url += getRequestQuery();

        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_inputradius", bundle.getString("challenge"));

        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();

        String sslCipherSuite = systemConfiguration.getSslCipherSuite();
        long SSLVersion = systemConfiguration.getGmVersionCode();

        HttpConnect connect = new HttpConnect();

        String str = null;
        try {
            // Unlike the certificate login request, no SSL algorithm setting is passed here.
            str = connect.requestString(url, params, "POST", sslCipherSuite, SSLVersion);
        } catch (SFException e) {
            errorCode = e.getErrorCode();
            Log.logWarnThrowable("ChallengeAuth", "Network exception.", e);
        }
        return str;
    }
}
