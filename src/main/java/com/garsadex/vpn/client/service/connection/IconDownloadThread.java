/*
 * Fetches one icon off the calling thread through IconLoader.download. It stores the result in the
 * shared soft-reference cache under its name, then posts it to the given handler as message 0, so
 * delivery happens on the handler's thread. The url field carries the icon name, which download
 * turns into the request address.
 */
package com.garsadex.vpn.client.service.connection;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

class IconDownloadThread extends Thread
{
    final IconLoader owner;
    final String url;
    final Handler handler;
    
    IconDownloadThread(IconLoader owner, String url, Handler handler)
    {
        this.owner = owner;
        this.url = url;
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        Drawable icon = IconLoader.download(url);
        Message msg;
        
        // A failed download ends the thread without caching or posting, so the callback never
        // fires for that request.
        if (icon == null)
            return;
        
        IconLoader.cache.put(url, new SoftReference<Drawable>(icon));
        msg = handler.obtainMessage(0, icon);
        
        handler.sendMessage(msg);
    }
}
