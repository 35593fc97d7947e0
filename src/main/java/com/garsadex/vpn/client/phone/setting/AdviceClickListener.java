package com.garsadex.vpn.client.phone.setting;

import android.content.Intent;
import android.view.View;

/**
 * Opens the advice and feedback form from the help screen.
 */
class AdviceClickListener implements View.OnClickListener {

    AdviceClickListener(final HelpAndFeedBackActivity activity) {
        this.activity = activity;
    }

    final HelpAndFeedBackActivity activity;

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, AdviceAndFeedback.class));
    }
}
