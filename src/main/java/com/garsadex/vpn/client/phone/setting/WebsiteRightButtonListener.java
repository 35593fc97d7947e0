package com.garsadex.vpn.client.phone.setting;

import android.view.View;

/**
 * The title bar's right button on the website screen: loads the current page again.
 */
class WebsiteRightButtonListener implements View.OnClickListener {

    WebsiteRightButtonListener(final OfficalWebsiteActivity activity) {
        this.activity = activity;
    }

    final OfficalWebsiteActivity activity;

    @Override
    public void onClick(View v) {
        if (activity.webView != null) {
            activity.webView.reload();
        }
    }
}
