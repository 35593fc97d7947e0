/*
 * Keeps the feedback submit button enabled only while the advice input holds text, and checks this
 * again on every text change.
 */
package com.garsadex.vpn.client.phone.setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.garsadex.vpn.client.awork.std.R;

class FeedbackTextWatcher implements TextWatcher {

    final AdviceAndFeedback activity;

    FeedbackTextWatcher(AdviceAndFeedback activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Checks activity.adviceInput rather than the s argument. Deleting the last character gives
     * length 0, which disables submit, and typing one character gives 1, which enables it. Both
     * branches set white text.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean inputEnable = activity.adviceInput.getText().length() > 0;
        if (inputEnable) {
            activity.submitButton.setTextColor(activity.getResources().getColor(
                    R.color.white));
            activity.submitButton.setEnabled(true);
        } else {
            activity.submitButton.setTextColor(activity.getResources().getColor(
                    R.color.white));
            activity.submitButton.setEnabled(false);
        }
    }

}
