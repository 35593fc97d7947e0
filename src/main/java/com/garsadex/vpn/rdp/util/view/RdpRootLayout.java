package com.garsadex.vpn.rdp.util.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root view of the remote-desktop screen. It reports its size changes and its removal from the
 * window to the callback.
 */
public class RdpRootLayout extends RelativeLayout
{
    private final RdpViewCallback callback;

    public RdpRootLayout(Context context, RdpViewCallback callback)
    {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callback != null)
        {
            callback.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (callback != null)
        {
            callback.onViewDetached();
        }
    }
}
