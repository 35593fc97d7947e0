package com.garsadex.vpn.client.service.auth;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * Hardware id login step (por/login_hid.csp). Stage 1 submits the device's hardware id for the
 * administrator's approval (result codes of R.array.hid_auth_result_msg / hid_auth_collect_msg);
 * stage 2 is the login with the approved id, answered like every other step. The gateway answers
 * the login form when its "CurAuth" field is present.
 */
public class HardIdAuth extends Authentication {
    private final Context context;
    private final boolean submitOnly;
    private int stage = 1;

    public HardIdAuth(Context context, boolean submitOnly) {
        super(4);
        this.context = context;
        this.submitOnly = submitOnly;
    }

    public int getStage() {
        return stage;
    }

    public boolean isSubmitOnly() {
        return submitOnly;
    }

    @Override
    protected String requestAuth(String host, Bundle bundle) {
        String url = host + "/por/login_hid.csp" + getRequestQuery();
        Map<String, String> params = new HashMap<String, String>();
        params.put("svpn_hid", DeviceIdManager.getInstance().getEmmMobileId());
        params.put("svpn_hid_name", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("submit", submitOnly ? "1" : "0");

        SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
        String sslCipherSuite = systemConfiguration.getSslCipherSuite();
        long SSLVersion = systemConfiguration.getGmVersionCode();
        String result = null;
        try {
            result = new HttpConnect().requestString(url, params, "POST", sslCipherSuite, SSLVersion);
        } catch (SFException e) {
            errorCode = e.getErrorCode();
            Log.logWarnThrowable("HardIdAuth", "Network exception.", e);
        }
        stage = (result != null && !submitOnly && result.contains("\"CurAuth\"")) ? 2 : 1;
        return result;
    }
}
