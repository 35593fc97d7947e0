/*
 * AsyncTask that posts the stored user name to the login-history page of the VPN host on a worker
 * thread. It passes the response string, or null on failure, to a callback on the main thread. The
 * callback must be set before the task finishes, because onSecInfoResult skips delivery while it
 * is null.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.AsyncTask;
import android.support.annotation.MainThread;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.HashMap;

class SecInfoFetchTask extends AsyncTask {
    private SecInfoCallback callback = null;

    @Override
    protected Object doInBackground(Object[] objArr) {
        return fetchSecInfo();
    }

    @Override
    protected void onPostExecute(Object result) {
        onSecInfoResult((String) result);
    }

    @MainThread
    public void setCallback(SecInfoCallback secInfoCallback) {
        this.callback = secInfoCallback;
    }

    // Requests the login history of the current user from the VPN server
    protected String fetchSecInfo(Void... voidArr) {
        String str = null;
        // The path is appended as it is, so a host value that ends in a slash gives a double
        // slash.
        String url = PrefsStore.getInstance().getVpnHost() + "/por/history_login.csp";
        HttpConnect httpConnect = new HttpConnect();
        HashMap<String, String> hashMap = new HashMap<>();
        // If the userName setting is unset, an empty user_name is sent.
        hashMap.put("user_name", (String) SettingManager.getInstance().getSetting("settings.userName", ""));
        try {
            str = httpConnect.postString(url, hashMap);
        } catch (SFException e) {
            Log.logErrorThrowable("SecLoginActivity", "Request sec info fail.", e);
        }
        return str;
    }

    protected void onSecInfoResult(String response) {
        super.onPostExecute(response);
        if (this.callback != null) {
            this.callback.onSecInfoReceived(response);
        }
    }
}
