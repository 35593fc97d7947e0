/*
 * Opens the intercept-info screen's popup menu when the attached view is clicked, ignoring which
 * view was clicked.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

/**
 *
 * 按钮点击监听器，点击时显示下拉菜单
 */
class ButtonClickListener implements View.OnClickListener {
    final NetworkInterceptInfoActivity activity;
    ButtonClickListener(NetworkInterceptInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPopupMenu();
    }
}
