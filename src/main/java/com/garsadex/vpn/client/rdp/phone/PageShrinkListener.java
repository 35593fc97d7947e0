package com.garsadex.vpn.client.rdp.phone;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.garsadex.vpn.client.awork.std.R;

/**
 * Gives the dot of the page left behind its unselected image once it has shrunk.
 */
class PageShrinkListener implements Animation.AnimationListener
{
    final PageIndicator indicator;
    final ImageView dot;

    PageShrinkListener(PageIndicator indicator, ImageView dot)
    {
        this.indicator = indicator;
        this.dot = dot;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        dot.setImageResource(R.drawable.page_item2);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
