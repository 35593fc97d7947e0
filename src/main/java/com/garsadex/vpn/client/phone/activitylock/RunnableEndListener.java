/*
 * Runs the given action when the animation ends, which on Android includes ending through cancel;
 * the action must not be null.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RunnableEndListener extends AnimatorListenerAdapter {
    final LockPatternView view;
    final Runnable endAction;

    RunnableEndListener(LockPatternView lockPatternView, Runnable endAction) {
        view = lockPatternView;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        endAction.run();
    }
}
