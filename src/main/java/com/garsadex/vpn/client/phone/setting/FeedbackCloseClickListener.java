/*
 * Click listener that closes the AdviceAndFeedback screen by calling finish() on it when its view
 * is tapped.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class FeedbackCloseClickListener implements View.OnClickListener {

    // Fields
    final AdviceAndFeedback activity;

    // Constructors
    FeedbackCloseClickListener(AdviceAndFeedback activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }

}
