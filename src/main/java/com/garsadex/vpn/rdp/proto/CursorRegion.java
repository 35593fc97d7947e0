/*
 * Holds a cursor image (ARGB pixels, size and hotspot offset) together with the cursor's on-screen
 * position. The position comes from a fixed fraction of the display instead of tracking real
 * input. On a 1920x1080 display, landscape gives cursorX 960, cursorY 270, and portrait gives
 * cursorX 540, cursorY 640. Each reset is pushed to the connection when one is attached. The
 * no-argument constructor leaves conn null and the offsets at -1, and it never positions the
 * cursor.
 */
package com.garsadex.vpn.rdp.proto;

import android.app.Activity;
import android.view.Display;

import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.rdp.util.Util;

public class CursorRegion
{
    public int[] pixels      = null;
    public int   cursorX     = 0;
    public int   cursorY     = 0;
    public int   width       = 0;
    public int   height      = 0;
    public int   offsetX     = -1;
    public int   offsetY     = -1;
    private RdpConn conn = null;

    public CursorRegion()
    {
    }

    public CursorRegion( RdpConn conn, int offsetX, int offsetY, int width, int height, int[] argbPixels, boolean isLandscape )
    {
        this.conn = conn;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        // conn is assigned before this call so that the initial position reaches the connection.
        resetCursor( isLandscape );
        this.pixels = argbPixels;
    }

    /* 重新定位光标点 */
    public void resetCursor( boolean isLandscape )
    {
        Display display = getDisplay();
        // The long and short sides are taken regardless of how the display reports its rotation,
        // so the isLandscape argument alone decides which axis is which.
        int rcSize = Math.max( display.getWidth(), display.getHeight() );
        int rcWidth = Math.min( display.getWidth(), display.getHeight() );
        if( isLandscape )
        {
            cursorX = rcSize / 2;
            cursorY = rcWidth / 4;
        }
        else
        {
            cursorX = rcWidth/2 ;
            cursorY = rcSize / 3;
        }
        if ( conn != null )
        {
            conn.updateCursorPosition( cursorX, cursorY );
        }
    }

    private Display getDisplay()
    {
        // The manager's context must be an Activity, or this cast throws ClassCastException.
        return ((Activity)RdpManager.getInstance().getContext()).getWindowManager().getDefaultDisplay();
    }

    @Override
    public String toString()
    {
        // The pixel dump can be large for big cursors, since every pixel is hex-dumped.
        return "x:" + cursorX + ", y:" + cursorY + ", width:" + width + ", heigth:" + height + ", offsetX:" + offsetX
                + ", offsetY:" + offsetY + "\n" + ( pixels == null ? "null" : Util.hexdump( pixels, 0, pixels.length ) );
    }
}
