/*
 * Closes the apply detail screen when the attached view is tapped, so any view it is set on acts
 * as a back button.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.view.View;

/**
 * 申请详情页面的结束Activity点击事件
 * 
 */
class FinishActivityClickListener implements View.OnClickListener {
    final ApplyDetailsActivity activity;

    FinishActivityClickListener(ApplyDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
