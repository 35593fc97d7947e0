package com.garsadex.vpn.client.service.auth;

import android.os.Bundle;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * Dynamic token login step (por/login_token.csp).
 */
public class TokenAuth extends Authentication {

    public TokenAuth() {
        super(7);
    }

    @Override
    protected String requestAuth(String host, Bundle bundle) {
        String url = host + "/por/login_token.csp" + getRequestQuery();
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_inputtoken", bundle.getString("token"));

        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        String sslCipherSuite = systemConfiguration.getSslCipherSuite();
        long SSLVersion = systemConfiguration.getGmVersionCode();
        try {
            return new HttpConnect().requestString(url, params, "POST", sslCipherSuite, SSLVersion);
        } catch (SFException e) {
            errorCode = e.getErrorCode();
            Log.logWarnThrowable("TokenAuth", "Network exception.", e);
            return null;
        }
    }
}
