package com.garsadex.vpn.client.rdp.phone;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.garsadex.vpn.client.awork.std.R;

/**
 * Keeps the selected image on the dot of the new page once it has grown.
 */
class PageGrowListener implements Animation.AnimationListener
{
    final PageIndicator indicator;
    final ImageView dot;

    PageGrowListener(PageIndicator indicator, ImageView dot)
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
        dot.setImageResource(R.drawable.page_item1);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
