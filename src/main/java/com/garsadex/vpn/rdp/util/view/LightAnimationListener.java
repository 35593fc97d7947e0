package com.garsadex.vpn.rdp.util.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the tap light of a LightImageView once its shrink-and-fade animation has run.
 */
class LightAnimationListener implements Animation.AnimationListener
{
    final LightImageView view;

    LightAnimationListener(LightImageView view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
