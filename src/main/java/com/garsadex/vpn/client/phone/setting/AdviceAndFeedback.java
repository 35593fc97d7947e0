/*
 * Shows the advice and feedback screen: a title bar with a back button, a text field and a submit
 * button. onCreate first checks the VPN state; when it is none, it restarts to the entry screen
 * without building any UI. Otherwise it sets the layout, builds the title bar and finds the two
 * views. Last, it attaches a text watcher to the field and a click listener to the button, each
 * given this activity.
 */
package com.garsadex.vpn.client.phone.setting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 建议与反馈
 */
public class AdviceAndFeedback extends BaseActivity {
    Button submitButton;
    EditText adviceInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must be called on both paths; passing null means no saved state is
        // restored before the restart.
        if (CommonUtils.isVpnStateNone()) {
            super.onCreate(null);
            Log.logDebug("AdviceAndFeedback", "aWork has crash. so restart");
            CommonUtils.restartToEntry(AdviceAndFeedback.this);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_advice_and_feedback);
            onLogout();
            showRootDeniedDialog();
            bindListeners();
        }
    }

    private void onLogout() {
        new TitleBarBuilder(AdviceAndFeedback.this)
                .setLeftImage(R.drawable.back)
                .setTitle(getString(R.string.advice_and_feedback))
                .setLeftClickListener(new FeedbackCloseClickListener(this));
    }

    private void showRootDeniedDialog() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        adviceInput = (EditText) findViewById(R.id.et_advice_and_feedback);
    }

    /**
     * Must run after showRootDeniedDialog, which assigns the two views used here; before that they
     * are null.
     */
    private void bindListeners() {
        adviceInput.addTextChangedListener(new FeedbackTextWatcher(this));
        submitButton.setOnClickListener(new FeedbackThanksClickListener(this));
    }
}
