/*
 * Scrolls the real-time log's ScrollView to its bottom, using the screen height as a first jump.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

import com.garsadex.vpn.client.phone.setting.utils.DisplayUtils;

/**
 *
 * 任务类，滚动指定View
 */
class LogScrollTask implements Runnable {
    final RealTimeLogActivity activity;
    LogScrollTask(RealTimeLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // ScrollView clamps scrollTo to its content range, so a screen height larger than the
        // content simply stops at the last position.
        int distance = DisplayUtils.getScreenHeight(activity);
        activity.realLogScroll.scrollTo(0, distance);
        activity.realLogScroll.fullScroll(View.FOCUS_DOWN);// 使ScrollView内容滚动至底部
    }
}
