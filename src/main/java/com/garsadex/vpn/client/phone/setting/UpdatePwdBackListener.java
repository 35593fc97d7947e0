/*
 * Back button of UpdatePwdActivity. It finishes the activity only while strategyFlag is false;
 * otherwise the tap does nothing.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class UpdatePwdBackListener implements View.OnClickListener {

    UpdatePwdBackListener(final UpdatePwdActivity activity) {
        this.activity = activity;
    }

    final UpdatePwdActivity activity;

    public void onClick(View v) {
        if (!activity.strategyFlag) {
            activity.finish();
        }
    }

}
