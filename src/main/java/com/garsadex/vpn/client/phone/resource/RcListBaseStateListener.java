package com.garsadex.vpn.client.phone.resource;

import com.garsadex.vpn.client.phone.DetectCallback;

class RcListBaseStateListener implements DetectCallback {

    final RcListBaseActivity activity;

    RcListBaseStateListener(final RcListBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDetectStart() {
        // The callbacks only queue messages; the activity's handler does the actual work.
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onDetectStop() {
        // sLoading is cleared before the stop message is queued, so the handler already sees it cleared.
        RcListBaseActivity.sLoading = false;
        activity.handler.sendEmptyMessage(2);
    }

}
