/*
 * Receives the login-history response for SecLoginActivity. While the activity is not finishing,
 * it calls stopRefreshing and then does one of three things: it logs a warning if refreshTask was
 * cancelled, shows a toast if the response is null or empty, or passes the text to
 * applyLoginResult.
 */
package com.garsadex.vpn.client.phone.setting;

import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

class SecLoginHistoryCallback implements SecInfoCallback {
    final SecLoginActivity activity;

    SecLoginHistoryCallback(SecLoginActivity secLoginActivity) {
        this.activity = secLoginActivity;
    }

    @Override
    public void onSecInfoReceived(String response) {
        // A finishing activity skips every step, stopRefreshing included.
        if (!this.activity.isFinishing()) {
            this.activity.stopRefreshing();
            if (this.activity.refreshTask.isCancelled()) {
                Log.logWarn("SecLoginActivity", "History info task is cancelled");
            } else if (TextUtils.isEmpty(response)) {
                ToastUtils.show(this.activity, R.string.sec_info_refresh_fail);
            } else {
                Log.logDebug("SecLoginActivity", "Sec info:" + response);
                this.activity.applyLoginResult(response);
            }
        }
    }
}
