/*
 * Click listener that switches SsoSettingListActivity into multi-select mode by calling
 * enterMultiSelectMode() on each tap.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class SsoCreateClickListener implements View.OnClickListener {
    
    SsoCreateClickListener(final SsoSettingListActivity activity) {
        this.activity = activity;
    }
    
    final SsoSettingListActivity activity;

    public void onClick(View v) {
        activity.enterMultiSelectMode();
    }

}
