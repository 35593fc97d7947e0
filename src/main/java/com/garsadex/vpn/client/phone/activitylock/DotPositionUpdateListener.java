/*
 * Moves a dot on each animation frame by linear interpolation between the start and end
 * translations, then redraws the view.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.animation.ValueAnimator;

class DotPositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final LockPatternView view;
    final DotState dot;
    final float startX;
    final float endX;
    final float startY;
    final float endY;

    DotPositionUpdateListener(LockPatternView lockPatternView, DotState dotState, float startX, float endX, float startY, float endY) {
        view = lockPatternView;
        dot = dotState;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Float values or this cast throws; with startX 0, endX 10 and
        // fraction 0.25, translationX becomes 2.5.
        float fraction = (Float)animation.getAnimatedValue();
        dot.translationX = startX * (1.0F - fraction) + endX * fraction;
        dot.translationY = startY * (1.0F - fraction) + endY * fraction;
        view.invalidate();
    }
}
