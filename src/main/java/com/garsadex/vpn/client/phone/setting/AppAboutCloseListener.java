/*
 * Click listener that closes the owning AppAboutActivity by calling finish() when its view is
 * tapped.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class AppAboutCloseListener implements View.OnClickListener {
    
    AppAboutCloseListener(final AppAboutActivity activity) {
        this.activity = activity;
    }

    final AppAboutActivity activity;
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
