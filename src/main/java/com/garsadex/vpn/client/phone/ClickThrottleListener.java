package com.garsadex.vpn.client.phone;

import android.view.View;
import android.widget.ImageView;

/**
 * Limits image refresh requests to at most one every five seconds.
 */
class ClickThrottleListener implements View.OnClickListener {

    final AuthActivity activity;
    final ImageView imageView;

    ClickThrottleListener(AuthActivity authActivity, ImageView imageView) {
        activity = authActivity;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        // The image's tag holds the time it was last set; ignore clicks within five seconds of it
        long count = (Long) imageView.getTag();
        // The tag must hold a Long, and a null tag throws on unboxing.
        long diff = System.currentTimeMillis() - count;
        // For example, tag 10000 and now 15000 gives exactly 5000, so the click is ignored.
        if (diff > 5000) {
            activity.presenter.onTicketAuth();
        }
    }
}
