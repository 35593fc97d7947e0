package com.garsadex.vpn.client.phone.setting;

import android.view.View;

/**
 * The title bar's back button: closes the screen.
 */
class LegalBackListener implements View.OnClickListener {

    LegalBackListener(final LegalInfoActivity activity) {
        this.activity = activity;
    }

    final LegalInfoActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
