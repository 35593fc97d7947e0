package com.garsadex.vpn.client.rdp.phone;

import android.view.animation.Animation;

/**
 * Once the right slide panel has slid up, the visible part of the session is moved so that
 * the point in use stays above the panel.
 */
class RightPanelAnimationListener implements Animation.AnimationListener
{
    final RdpViewActivity activity;
    final int panelHeight;

    RightPanelAnimationListener(RdpViewActivity activity, int panelHeight)
    {
        this.activity = activity;
        this.panelHeight = panelHeight;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        activity.updateVisibleArea(panelHeight, false);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
