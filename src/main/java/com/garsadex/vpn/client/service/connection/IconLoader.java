/*
 * Loads resource icons by name, answering from a process-wide soft-reference cache when it can. On
 * a miss it starts an IconDownloadThread, whose IconHandler later reports back through the
 * IconCallback. The loader holds one callback at a time, shared by all of its pending downloads.
 * download fetches the bytes from the gateway host, also saves them to a file named after the
 * icon, and decodes them into a Drawable.
 */
package com.garsadex.vpn.client.service.connection;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;
import com.garsadex.vpn.client.service.utils.storage.FileStorage;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IconLoader
{
    /**
     * Shared by all loaders and keyed by icon name. Soft references may be cleared under memory
     * pressure, so a present key can still yield null. Download threads fill it while the caller's
     * thread reads it, so access is synchronized.
     */
    static Map<String, SoftReference<Drawable>> cache =
            Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    /**
     * Replaced on every cache miss and read by each IconHandler when its message arrives, so the
     * latest callback receives the results of all downloads still running.
     */
    IconCallback callback;
    
    public void clearCallback()
    {
    	callback = null;
    }
    
    public static Drawable getCached(String name)
    {
        // Returns null both when the name was never cached and when its soft reference has been
        // cleared.
        if (cache.containsKey(name))
        {
            return cache.get(name).get();
        }
        return null;
    }
    
    public Drawable loadIcon(String name, int token, IconCallback callback)
    {
        // A hit returns the drawable at once and no callback follows; a null return means the icon
        // will arrive later through the callback.
        if (cache.containsKey(name))
        {
            SoftReference<Drawable> ref = cache.get(name);	// might be gced?
            Drawable d = ref.get();
            if (d != null)
                return d;
        }
        
        this.callback = callback;
        // The handler binds to the calling thread's looper, so loadIcon must be called on a thread
        // that has one.
        Handler handler = new IconHandler(this, token);
        IconDownloadThread th = new IconDownloadThread(this, name, handler);
        th.start();
        
        return null;
    }

    public static Drawable download(String name) 
    {
        Drawable icon = null;
        HttpConnect hc = new HttpConnect();
        byte[] result;
		try {
			// Null bytes or an SFException leave the icon null, which makes IconDownloadThread
			// skip both caching and posting.
			if (null==(result=hc.requestBytesDefault(buildIconUrl(name), null, "GET"))) {
				Log.logDebug("resource", "download rc icon error");
			}
			else {				
		        try {
					// A failed file save is ignored, so the decode still happens.
					FileStorage.saveFile(SFApplication.getContext(), name, result);
				} catch (Exception e) {
				}
		        // createFromStream yields null for bytes that do not decode as an image.
		        icon = Drawable.createFromStream(new ByteArrayInputStream(result), "src");
			}
		} catch (SFException e) {
			Log.logError("resource", "download rc icon exception");
		}

        return icon;
    }
    
    public static String buildIconUrl(String name) {
        // One trailing slash is stripped before the path is appended, so host "H/" and name
        // "a.png" give "H/por/svpnrcico/a.png".
        String host = (String)SettingManager.getInstance().getGlobal("global_host");
                
        if (host.lastIndexOf("/")==host.length()-1) {
            host = host.substring(0, host.length()-1);
        }
        host +="/por/svpnrcico/" + name;
        return host;
	}
    
}
