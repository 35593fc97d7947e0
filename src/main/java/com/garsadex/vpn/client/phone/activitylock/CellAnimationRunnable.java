/*
 * Animates one dot's radius from the view's activatedDotRadius back to dotRadius, with duration
 * argument 192, the view's dotInterpolator and no end action.
 */
package com.garsadex.vpn.client.phone.activitylock;

class CellAnimationRunnable implements Runnable {
    final LockPatternView view;
    final DotState dot;

    CellAnimationRunnable(LockPatternView lockPatternView, DotState dotState) {
        view = lockPatternView;
        dot = dotState;
    }

    @Override
    public void run() {
        view.startRadiusAnimation(view.activatedDotRadius, view.dotRadius, 192L, view.dotInterpolator, dot, null);
    }
}
