package com.garsadex.vpn.rdp.util.view;

/**
 * Told by RdpRootLayout when the remote-desktop screen changes size (for example when the soft
 * keyboard opens) and when it leaves its window.
 */
public interface RdpViewCallback
{
    void onSizeChanged(int w, int h, int oldw, int oldh);

    void onViewDetached();
}
