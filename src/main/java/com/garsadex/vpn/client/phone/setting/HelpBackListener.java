package com.garsadex.vpn.client.phone.setting;

import android.view.View;

/**
 * The title bar's back button: closes the screen.
 */
class HelpBackListener implements View.OnClickListener {

    HelpBackListener(final HelpAndFeedBackActivity activity) {
        this.activity = activity;
    }

    final HelpAndFeedBackActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
