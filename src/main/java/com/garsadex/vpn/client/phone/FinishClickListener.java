/*
 * Closes the NetworkInterceptInfoActivity when the attached view is clicked, whichever view it is.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

/**
 *
 * 点击时关闭当前页面
 */
class FinishClickListener implements View.OnClickListener {
    final NetworkInterceptInfoActivity activity;
    FinishClickListener(NetworkInterceptInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
