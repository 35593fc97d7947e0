/*
 * Shows the real-time log screen's popup menu on click. Despite its name, it triggers no refresh
 * itself.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

/**
 *
 * 点击时显示下拉菜单
 */
class RealTimeLogRefreshListener implements View.OnClickListener {
    final RealTimeLogActivity activity;
    RealTimeLogRefreshListener(RealTimeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPopupMenu();
    }
}
