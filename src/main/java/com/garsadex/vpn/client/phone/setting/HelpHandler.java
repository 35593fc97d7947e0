package com.garsadex.vpn.client.phone.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the help screen; any message redraws the help list.
 */
class HelpHandler extends Handler {

    final HelpAndFeedBackActivity activity;

    HelpHandler(final HelpAndFeedBackActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.helpAdapter != null) {
            activity.helpAdapter.notifyDataSetChanged();
        }
    }
}
