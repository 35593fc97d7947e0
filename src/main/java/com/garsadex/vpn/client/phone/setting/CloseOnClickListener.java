/*
 * Click listener that finishes the given AccountSecurityActivity, so a view it is attached to
 * closes that screen.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class CloseOnClickListener implements View.OnClickListener {
    final AccountSecurityActivity activity;

    CloseOnClickListener(AccountSecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
