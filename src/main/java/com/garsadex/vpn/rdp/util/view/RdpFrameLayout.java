package com.garsadex.vpn.rdp.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the remote-desktop view and the cursor layers at the same origin, so that
 * positions inside it are positions on the remote-desktop view (MagnifierView relies on it).
 */
public class RdpFrameLayout extends FrameLayout
{
    public RdpFrameLayout(Context context)
    {
        super(context);
    }

    public RdpFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RdpFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
