/*
 * Click listener that takes SsoSettingListActivity out of multi-select mode by calling
 * exitMultiSelectMode() on each tap.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class SsoEditClickListener implements View.OnClickListener {
    
    SsoEditClickListener(final SsoSettingListActivity activity) {
        this.activity = activity;
    }
    
    final SsoSettingListActivity activity;

    public void onClick(View v) {
        activity.exitMultiSelectMode();
    }

}
