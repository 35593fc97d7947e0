/*
 * Listens for the end of an animation on an RdpViewWinToolBar highlight. If removeAfter is true,
 * it calls toolBar.animateHighlight(false, layout). Otherwise it removes the toolbar's highlight
 * view from layout. Animation start and repeat are ignored.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class WinToolBarAnimListener
    implements Animation.AnimationListener
{
    WinToolBarAnimListener(RdpViewWinToolBar toolBar, boolean removeAfter, RelativeLayout layout)
    {
        this.toolBar = toolBar;
        this.removeAfter = removeAfter;
        this.layout = layout;
    }

    public void onAnimationEnd(Animation animation)
    {
        if (removeAfter)
            toolBar.animateHighlight(false, layout);
        else
            layout.removeView(toolBar.highlight);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    final RdpViewWinToolBar toolBar;
    final boolean removeAfter;
    final RelativeLayout layout;
}
