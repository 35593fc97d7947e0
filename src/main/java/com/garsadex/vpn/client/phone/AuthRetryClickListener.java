package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class AuthRetryClickListener implements DialogInterface.OnClickListener {
    final AuthActivity activity;

    AuthRetryClickListener(AuthActivity authActivity) {
        this.activity = authActivity;
    }

    /**
     * Refreshes the view first, then passes the current auth step to updateTabVisibility.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.cancelAuth();
        activity.updateTabVisibility(activity.getCurrentTabId());
    }

}
