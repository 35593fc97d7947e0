/*
 * Click listener that closes the owning SettingsActivity by calling finish() when its view is
 * tapped.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    FinishClickListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    final SettingsActivity activity;

    public void onClick(final View v) {
        activity.finish();
    }

}
