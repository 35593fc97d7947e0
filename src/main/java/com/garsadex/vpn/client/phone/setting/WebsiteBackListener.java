package com.garsadex.vpn.client.phone.setting;

import android.view.View;

/**
 * The title bar's back button on the website screen: closes the screen.
 */
class WebsiteBackListener implements View.OnClickListener {

    WebsiteBackListener(final OfficalWebsiteActivity activity) {
        this.activity = activity;
    }

    final OfficalWebsiteActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
