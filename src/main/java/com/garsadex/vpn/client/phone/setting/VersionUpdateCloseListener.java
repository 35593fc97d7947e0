/*
 * Click listener that closes VersionUpdateActivity by calling finish() when its view is tapped.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class VersionUpdateCloseListener implements View.OnClickListener {
    
    VersionUpdateCloseListener(final VersionUpdateActivity activity) {
        this.activity = activity;
    }

    final VersionUpdateActivity activity;
    
    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
