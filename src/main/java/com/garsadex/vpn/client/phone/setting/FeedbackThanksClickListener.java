/*
 * Click listener that shows a fixed thank-you toast on the AdviceAndFeedback screen. It sends
 * nothing and leaves the screen open.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;

class FeedbackThanksClickListener implements View.OnClickListener {

    final AdviceAndFeedback activity;

    FeedbackThanksClickListener(AdviceAndFeedback activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        ToastUtils.showToast(activity, "感谢您的提交！");
    }

}
