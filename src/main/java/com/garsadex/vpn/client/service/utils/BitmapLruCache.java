/*
 * LruCache subclass that weighs each bitmap in kilobytes, so eviction keeps to the KB budget that
 * BitmapCache computes.
 */
package com.garsadex.vpn.client.service.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {

    final BitmapCache owner;

    BitmapLruCache(BitmapCache _owner, int _maxSize){
        super(_maxSize);
        owner = _owner;
    }

    @Override
    protected int sizeOf(String s, Bitmap bitmap) {
        return sizeOfBitmap(s, bitmap);
    }

    protected int sizeOfBitmap(String key, Bitmap bitmap) {
        int size = 1;

        size = bitmap.getByteCount();
        // From KitKat on, the allocation size counts memory reused from a larger earlier bitmap,
        // which getByteCount leaves out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            size = bitmap.getAllocationByteCount();
        }

        size /= 1024;
        // A bitmap under 1024 bytes divides down to 0, and forcing 1 keeps every entry's weight
        // positive.
        if (size <= 0)
            size = 1;

        return size;
    }
}
