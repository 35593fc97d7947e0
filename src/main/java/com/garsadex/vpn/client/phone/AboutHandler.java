/*
 * Passes messages from its queue to the about activity: a message with code 0 sends its arg1 to
 * updateState, and any other code is dropped.
 */
package com.garsadex.vpn.client.phone;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class AboutHandler extends Handler {

    /**
     * A weak reference lets a finished activity be garbage-collected even while messages are still
     * queued.
     */
    WeakReference<AboutActivity> activityRef;

    public AboutHandler(AboutActivity aboutActivity) {
        activityRef = new WeakReference<>(aboutActivity);
    }

    @Override
    public void handleMessage(Message msg) {
        AboutActivity aboutActivity = activityRef.get();
        switch (msg.what) {
            case 0:
                if (aboutActivity != null) {
                    aboutActivity.updateState(msg.arg1);
                    return;
                }
                return;
            default:
                return;
        }
    }

}
