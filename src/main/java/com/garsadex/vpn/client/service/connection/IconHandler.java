/*
 * Runs on the looper of the thread that built it and hands each posted icon to the owner's current
 * callback, tagged with the token fixed at construction.
 */
package com.garsadex.vpn.client.service.connection;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class IconHandler extends Handler
{
    final IconLoader owner;
    final int index;
    
    IconHandler(IconLoader owner, int index)
    {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Skipped when clearCallback ran first; the icon still stays cached.
        if (owner.callback != null)
        {
            owner.callback.onIconLoaded((Drawable) msg.obj, index);
        }
    }
}
