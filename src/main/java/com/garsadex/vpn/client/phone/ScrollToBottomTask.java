package com.garsadex.vpn.client.phone;

import android.view.View;

/**
 * Scrolls the intercept log to its end, so the newest entries are visible.
 */
class ScrollToBottomTask implements Runnable {
	final NetworkInterceptInfoActivity activity;

	ScrollToBottomTask(NetworkInterceptInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scrollView.fullScroll(View.FOCUS_DOWN);
	}
}
