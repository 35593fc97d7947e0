/*
 * Drives the progress arc from a running ValueAnimator. Each frame fixes the arc start at
 * targetValue, takes the arc end from the animated value, and requests a redraw.
 */
package com.garsadex.vpn.client.phone;

import android.animation.ValueAnimator;

class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final ProgressView view;
    final int targetValue;

    ProgressAnimationListener(ProgressView view, int targetValue) {
        this.view = view;
        this.targetValue = targetValue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.arcStart = targetValue;
        // The cast expects an Integer-valued animator, such as one built with ofInt; a float
        // animator would throw ClassCastException here.
        view.arcEnd = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
