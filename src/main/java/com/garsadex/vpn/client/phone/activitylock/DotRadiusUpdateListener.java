/*
 * Copies each animated value into the dot's radius and redraws the view; the animator must yield
 * Float values, or the cast throws ClassCastException.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.animation.ValueAnimator;

class DotRadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final LockPatternView view;
    final DotState dot;

    DotRadiusUpdateListener(LockPatternView lockPatternView, DotState dotState) {
        view = lockPatternView;
        dot = dotState;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        dot.radius = (Float)animation.getAnimatedValue();
        view.invalidate();
    }
}
