/*
 * When a different radio button is checked, stores the tab type mapped from that button's id in
 * the activity, then updates which tab is shown.
 */
package com.garsadex.vpn.client.phone;

import android.widget.RadioGroup;

class AuthTypeChangeListener implements RadioGroup.OnCheckedChangeListener {

    final AuthActivity activity;

    AuthTypeChangeListener(AuthActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        activity.tabType = activity.tabIdToType(checkedId);
        activity.updateTabVisibility(checkedId);
    }
}
