/*
 * Receives a downloaded icon together with the integer token its request carried.
 */
package com.garsadex.vpn.client.service.connection;

import android.graphics.drawable.Drawable;

public interface IconCallback
{
    public void onIconLoaded(Drawable icon, int token);
}
