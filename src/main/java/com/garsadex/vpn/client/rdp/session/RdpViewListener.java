package com.garsadex.vpn.client.rdp.session;

/**
 * Receives the touch and cursor events of an RdpView.
 */
public interface RdpViewListener
{
    /**
     * The extended cursor moved to a new screen position.
     */
    void moveCursor(int x, int y);

    /**
     * A click was sent at this screen position.
     */
    void onTouchMove(float x, float y);

    /**
     * A gesture ended.
     */
    void onTouchEnd();

    /**
     * A long press started (true) or ended (false) at this screen position.
     */
    void animateCursor(boolean start, int x, int y);

    void onScaleBegin();

    void onScaleEnd();
}
