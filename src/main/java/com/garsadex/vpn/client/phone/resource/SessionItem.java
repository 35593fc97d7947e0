/*
 * Data row for SessionListAdapter, one per session or per remote program, with public fields
 * changed in place.
 */
package com.garsadex.vpn.client.phone.resource;

import android.graphics.drawable.Drawable;

public class SessionItem {
    public int type = 0;
    public boolean closed = false;
    public boolean isSession = true;
    public boolean enterArrow = false;
    /**
     * Holds the session's startTime, which links program rows to their session.
     */
    public long sessionId = 0;
    
    // Session or app title
    public String title = null;
    // App
    public Drawable icon = null;
}
