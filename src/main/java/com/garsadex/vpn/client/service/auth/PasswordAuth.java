package com.garsadex.vpn.client.service.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * User name and password login (por/login_psw.csp), with the captcha image of the login page
 * (por/rand_code.csp) when login_auth.csp asks for one (RndImg).
 */
public class PasswordAuth extends Authentication {
    private static final String TAG = "PasswordAuth";

    public PasswordAuth() {
        super(1);
    }

    @Override
    protected String requestAuth(String host, Bundle bundle) {
        String url = host + "/por/login_psw.csp" + getRequestQuery();

        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_name", bundle.getString("userName"));
        params.put("svpn_password", bundle.getString("password"));
        String captcha = bundle.getString("graphicChecksum");
        if (captcha != null) {
            params.put("svpn_rand_code", captcha);
        }

        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        String sslCipherSuite = systemConfiguration.getSslCipherSuite();
        long SSLVersion = systemConfiguration.getGmVersionCode();

        String str = null;
        try {
            str = new HttpConnect().requestString(url, params, "POST", sslCipherSuite, SSLVersion);
        } catch (SFException e) {
            // On failure the error code is kept and null is returned.
            errorCode = e.getErrorCode();
            Log.logWarnThrowable(TAG, "Network exception.", e);
        }
        return str;
    }

    /**
     * Loads a new captcha image of the gateway. Returns null when it cannot be loaded.
     */
    public Drawable fetchCaptcha() {
        String url = getGlobalHost() + "/por/rand_code.csp?rnd=" + System.currentTimeMillis();
        String sslCipherSuite = SystemConfiguration.getInstance().getSslCipherSuite();
        try {
            byte[] data = new HttpConnect().requestBytes(url, null, "GET", sslCipherSuite);
            if (data == null || data.length == 0) {
                Log.logError(TAG, "captcha is empty");
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                Log.logError(TAG, "captcha is no image");
                return null;
            }
            return new BitmapDrawable(SFApplication.getContext().getResources(), bitmap);
        } catch (SFException e) {
            errorCode = e.getErrorCode();
            Log.logWarnThrowable(TAG, "Network exception.", e);
            return null;
        }
    }
}
