package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class RcViewModeClickListener implements View.OnClickListener {

    final RcListActivity activity;

    RcViewModeClickListener(final RcListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View ignore) {
        // Only passes code 3 to onWrongTimesChanged; no list redraw happens here.
        activity.onWrongTimesChanged(3);
    }

}
