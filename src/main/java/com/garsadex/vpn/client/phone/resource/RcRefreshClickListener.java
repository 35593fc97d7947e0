package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class RcRefreshClickListener implements View.OnClickListener {

    final RcListActivity activity;

    RcRefreshClickListener(final RcListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View ignore) {
        // Passes code 4 to onWrongTimesChanged after toggling icon mode; FavoriteRefreshClickListener does the
        // same two calls in the reverse order.
        activity.toggleIconMode();
        activity.onWrongTimesChanged(4);
    }
}
