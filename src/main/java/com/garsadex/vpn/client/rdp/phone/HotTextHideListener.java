package com.garsadex.vpn.client.rdp.phone;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the hot-text bar once it has slid out to the right.
 */
class HotTextHideListener implements Animation.AnimationListener
{
    final HotTextBar bar;

    HotTextHideListener(HotTextBar bar)
    {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        bar.setBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
