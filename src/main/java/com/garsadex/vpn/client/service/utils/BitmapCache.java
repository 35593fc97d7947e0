/*
 * Wraps an LruCache of bitmaps keyed by string, whose capacity is a fraction of the VM's maximum
 * heap counted in kilobytes; BitmapLruCache weighs each entry in kilobytes to match.
 */
package com.garsadex.vpn.client.service.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class BitmapCache {
    private final LruCache<String, Bitmap> cache;

    /**
     * BitmapCache
     * @param percent - 0.01 ~ 0.8
     */
    public BitmapCache(float percent) {
        // A fraction out of range is rejected before any cache is built.
        if (percent < 0.01F || percent > 0.8F)
            throw new IllegalArgumentException("percent must be between 0.01 and 0.8");

        // For percent 0.25 and a maxMemory of 268,435,456 bytes, 0.25 × 268435456 / 1024 = 65,536
        // KB of capacity.
        final int cacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024f);
        Log.logInfoFormat("BitmapCache", "maxMemory=%dk, percent=%f, cacheSize=%dk",
                Runtime.getRuntime().maxMemory()/1024, percent, cacheSize);

        cache = new BitmapLruCache(this, cacheSize);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void clear() {
        Log.logDebug("BitmapCache", "clear bitmap cache");
        cache.evictAll();
    }
}
