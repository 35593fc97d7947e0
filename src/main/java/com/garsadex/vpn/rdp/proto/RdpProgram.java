package com.garsadex.vpn.rdp.proto;

import android.graphics.drawable.Drawable;

/**
 * One window of a RemoteApp session as reported on the shell channel, keyed by its hWnd (id) in
 * RdpConn.rdpProgramMap.
 */
public class RdpProgram
{
    public long     id          = 0;
    public long     elapsedTime = 0;
    public int      pid         = 0;
    /**
     * 1 = shown, other values are the window states that the shell channel reports.
     */
    public int      state       = 0;
    /**
     * Never null, so callers may test its length directly.
     */
    public String   title       = "";
    public Drawable icon        = null;
    public boolean  hidden      = false;
    public boolean  closed      = false;
}
