/*
 * Click listener that asks the app store activity to run updateAll, whichever view was clicked.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final AppStoreActivity activity;

    ActionClickListener(AppStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateAll();
    }
}
