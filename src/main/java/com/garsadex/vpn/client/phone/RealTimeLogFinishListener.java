/*
 * Closes the RealTimeLogActivity when the attached view is clicked, regardless of which view it
 * was.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

/**
 *
 * 点击时退出当前Activity
 */
class RealTimeLogFinishListener implements View.OnClickListener {
    final RealTimeLogActivity activity;
    RealTimeLogFinishListener(RealTimeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
