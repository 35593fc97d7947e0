/*
 * Scrolls the intercept-info ScrollView to its bottom. It must run on the UI thread, typically
 * posted after the text has changed so the new height is known.
 */
package com.garsadex.vpn.client.phone;

import android.widget.ScrollView;

/**
 *
 * 任务类，滚动到最底部
 */
class ScrollToBottomRunnable implements Runnable {
    final NetworkInterceptInfoActivity activity;
    ScrollToBottomRunnable(NetworkInterceptInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
