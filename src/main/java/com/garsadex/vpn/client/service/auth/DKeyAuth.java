package com.garsadex.vpn.client.service.auth;

import android.os.Bundle;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * DKey login step (por/login_dkey.csp): the PIN of the key is sent as "password". A gateway answer
 * "pinError" becomes result 100 in Authentication.authenticate.
 */
public class DKeyAuth extends Authentication {

    public DKeyAuth() {
        super(5);
    }

    @Override
    protected String requestAuth(String host, Bundle bundle) {
        String url = host + "/por/login_dkey.csp" + getRequestQuery();
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_pin", bundle.getString("password"));

        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        String sslCipherSuite = systemConfiguration.getSslCipherSuite();
        long SSLVersion = systemConfiguration.getGmVersionCode();
        try {
            String result = new HttpConnect().requestString(url, params, "POST", sslCipherSuite, SSLVersion);
            return result == null ? null : result.trim();
        } catch (SFException e) {
            errorCode = e.getErrorCode();
            Log.logWarnThrowable("DKeyAuth", "Network exception.", e);
            return null;
        }
    }
}
