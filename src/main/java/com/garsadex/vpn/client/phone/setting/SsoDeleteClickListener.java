/*
 * Click listener that forwards each tap to SsoSettingListActivity.onEditClicked(), with no other
 * work of its own.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class SsoDeleteClickListener implements View.OnClickListener {
    
    SsoDeleteClickListener(final SsoSettingListActivity activity) {
        this.activity = activity;
    }
    
    final SsoSettingListActivity activity;

    public void onClick(View v) {
        activity.onEditClicked();
    }

}
