package com.garsadex.vpn.client.phone.setting;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scrolling the page down hides the title bar, scrolling up shows it again. Touches are never
 * consumed, so the WebView still scrolls.
 */
class WebsiteGestureListener extends GestureDetector.SimpleOnGestureListener {

    WebsiteGestureListener(final OfficalWebsiteActivity activity) {
        this.activity = activity;
    }

    final OfficalWebsiteActivity activity;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (activity.titleBarLayout != null) {
            if (distanceY > 0) {
                activity.titleBarLayout.setVisibility(View.GONE);
            } else if (distanceY < 0) {
                activity.titleBarLayout.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }
}
