/*
 * Performs certificate login: requestAuth posts to preUrl plus /por/login_cert.csp and the
 * inherited request query. It authenticates with the certificate file named in the bundle's
 * "fileName" entry, using the device hash as its password. The TLS cipher suite, version code and
 * algorithm come from SystemConfiguration. It returns the response body, or null when HttpConnect
 * throws SFException, in which case that exception's error code is left in the inherited errorCode
 * field.
 */
package com.garsadex.vpn.client.service.auth;

import android.os.Bundle;

import com.garsadex.vpn.client.service.https.CertType;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.jni.CertUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

public class CertAuthRequest extends Authentication {

    public CertAuthRequest() {
        super(0);
    }

    @Override
    protected String requestAuth(String preUrl, Bundle info) {
        String username = info.getString("fileName");
        String password = PKCS12Cert.getDeviceHash();
        String url = preUrl + "/por/login_cert.csp";
        url += getRequestQuery();

        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();

        String sslCipherSuite = systemConfiguration.getSslCipherSuite();
        long SSLVersion = systemConfiguration.getGmVersionCode();
        String sslAlgorithm = systemConfiguration.getSslAlgorithm();

        // CertUtils picks the certificate type from the same file name and password that the
        // request then uses.
        CertType mCertType = CertUtils.getCertType(username, password);
        HttpConnect connect = new HttpConnect();

        String str = null;
        try {
            str = connect.requestWithCertificate(url, null, "POST", username, password, mCertType, sslCipherSuite, SSLVersion, sslAlgorithm);
        } catch (SFException e) {
            errorCode = e.getErrorCode();
            Log.logErrorThrowable("CertAuth", "Do request auth error. ", e);
        }
        if (str == null) {
            Log.logError("CertAuth", "JNI doCertAuth failed!");
        }

        return str;
    }
}
