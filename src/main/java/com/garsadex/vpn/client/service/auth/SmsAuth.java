package com.garsadex.vpn.client.service.auth;

import android.os.Bundle;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SMS code login step (por/login_sms.csp). The gateway sends the code when the previous step
 * answers NextAuth 2 or 3; requestSmsCode asks it to send a new one.
 */
public class SmsAuth extends Authentication {
    private static final String TAG = "SmsAuth";

    public SmsAuth() {
        super(2);
    }

    @Override
    protected String requestAuth(String host, Bundle bundle) {
        String url = host + "/por/login_sms.csp" + getRequestQuery();
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_inputsms", bundle.getString("smsCode"));
        return post(url, params);
    }

    private String post(String url, Map<String, String> params) {
        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        String sslCipherSuite = systemConfiguration.getSslCipherSuite();
        long SSLVersion = systemConfiguration.getGmVersionCode();
        try {
            return new HttpConnect().requestString(url, params, "POST", sslCipherSuite, SSLVersion);
        } catch (SFException e) {
            errorCode = e.getErrorCode();
            Log.logWarnThrowable(TAG, "Network exception.", e);
            return null;
        }
    }

    /**
     * Asks the gateway to send a new SMS code. Returns 0 when sent, -1 on a network failure, else
     * the gateway's code: 1 main login missing, 2 send error, 3 user locked, 4 IP locked.
     */
    public Integer requestSmsCode() {
        String url = getGlobalHost() + "/por/login_sms.csp" + getRequestQuery() + "&resend=1";
        String result = post(url, new HashMap<String, String>());
        if (result == null) {
            return -1;
        }
        try {
            JSONObject auth = new JSONObject(result).getJSONObject("Auth");
            return auth.getInt("Result");
        } catch (JSONException e) {
            Log.logWarnThrowable(TAG, "Invalid result field.", e);
            return 2;
        }
    }

    /**
     * Reads the SMS settings of the gateway (por/sms.csp): the platform, the masked phone number
     * and the seconds before a resend, into the globals the SMS dialog shows.
     */
    public static void fetchSmsSettings(Authentication auth) {
        String url = auth.getGlobalHost() + "/por/sms.csp?type=cs";
        String sslCipherSuite = SystemConfiguration.getInstance().getSslCipherSuite();
        try {
            String result = new HttpConnect().requestStringWithURL(url, null, "GET", sslCipherSuite);
            if (result == null) {
                return;
            }
            JSONObject sms = new JSONObject(result).getJSONObject("Sms");
            SettingManager setting = SettingManager.getInstance();
            setting.putGlobal("settings.sms.moa", sms.optString("Platform", ""));
            setting.putGlobal("settings.sms.phone.num", sms.optString("PhoneNum", ""));
            setting.putGlobal("settings.sms.countdown", sms.optString("CountDown", "60"));
        } catch (SFException e) {
            Log.logWarnThrowable(TAG, "Network exception.", e);
        } catch (JSONException e) {
            Log.logWarnThrowable(TAG, "Invalid sms settings.", e);
        }
    }
}
