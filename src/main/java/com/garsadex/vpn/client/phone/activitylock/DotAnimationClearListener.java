/*
 * Clears the dot's animator field when its animation ends; Android also calls onAnimationEnd after
 * cancel, so a cancelled animation is cleared too.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DotAnimationClearListener extends AnimatorListenerAdapter {
    final LockPatternView view;
    final DotState dot;

    DotAnimationClearListener(LockPatternView lockPatternView, DotState dotState) {
        view = lockPatternView;
        dot = dotState;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dot.animator = null;
    }
}
