/*
 * Handles the result of a line selection made during authentication. On success it records the
 * chosen line under the stored tag and starts authentication again through AuthTaskManager with
 * the same bundle and presenter. On failure it posts message 100 carrying the original flow to the
 * presenter's UI handler.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.Bundle;
import android.os.Message;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.LineSelector;
import com.garsadex.vpn.client.service.auth.Authentication;
import com.garsadex.vpn.client.service.logging.AppLog;
import com.garsadex.vpn.client.service.line.LineInfo;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;

class AuthLineSelectCallback implements com.garsadex.vpn.client.service.line.LineSelectCallback {
    private static final String TAG = "DoVPNAuthPresenterCompl";

    final AuthPresenter presenter;
    final String tag;
    final Authentication authFlow;
    final Bundle bundle;

    AuthLineSelectCallback(AuthPresenter presenter, String tag, Authentication authFlow, Bundle bundle) {
        this.presenter = presenter;
        this.tag = tag;
        this.authFlow = authFlow;
        this.bundle = bundle;
    }

    @Override
    public void onSelectSuccess(LineInfo lineInfo) {
        Log.logInfo(TAG, "Attempt line select success");
        AppLog.wtf(TAG, ResourceStrings.getString(R.string.opt_linear_result_success) +
                lineInfo.selectedUrl);
        LineSelector.getInstance().select(tag, lineInfo);
        // The retry runs on a new Authentication built from the stored flow's auth type, not on
        // the stored flow object itself.
        Authentication authFlow = Authentication.create(this.authFlow.getAuthType());
        AuthTaskManager.getInstance().authenticate(authFlow, bundle, presenter);
    }

    @Override
    public void onSelectFailed(int code) {
        Log.logError(TAG, "Attempt line select fail");
        AppLog.wtf(TAG, ResourceStrings.getString(R.string.opt_linear_result_failed) +
                code);
        // The failure path hands the original flow object, not a new one, to the presenter's
        // handler as the message payload.
        Message msg = new Message();
        msg.what = 100;
        msg.obj = authFlow;
        presenter.uiHandler.sendMessage(msg);
    }
}
