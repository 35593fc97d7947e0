/*
 * Keeps app icons in memory by key and on disk as png files, returning a shared placeholder until
 * a background IconLoadTask has loaded the real image. getDrawable puts the placeholder in the map
 * at once, so repeated calls for a key start only one task; the task later replaces that entry, or
 * stores null after a failure, and notifies the weakly held listeners. The disk file for a key is
 * named from the MD5 of the string passed to getCachePath.
 */
package com.garsadex.vpn.client.service.appstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Icon cache backed by png files in a cache directory.
 */
public class AppIconCache {

    HashMap<String, Drawable> drawableCache = null;
    private BitmapDrawable placeholder = null;
    private final File cacheDir;
    List<WeakReference<IconLoadListener>> listeners = new ArrayList<WeakReference<IconLoadListener>>();

    /**
     * A file the decoder rejects is deleted, so the next load downloads it again instead of
     * failing on it every time.
     */
    static Bitmap decodeBitmapFile(final File f) {
        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        if (bitmap == null) {
            // invalid file for cache
            f.delete();
        }
        return bitmap;
    }

    public AppIconCache(final File cacheDir, final Bitmap defaultIcon) {
        this.cacheDir = cacheDir;
        drawableCache = new HashMap<String, Drawable>();
        placeholder = new BitmapDrawable(defaultIcon);
    }

    public Drawable getDrawable(final String key, final String url, Object caller) {
        Drawable ret = drawableCache.get(key);
        // A missing entry and a null stored after a failed load both start a new task.
        if (ret == null) {
            drawableCache.put(key, placeholder);

            IconLoadTask task = new IconLoadTask(AppIconCache.this, caller);
            // The task reads its params in this order, key first and url second.
            task.executeOnExecutor(AppServiceHub.cachedExecutor, key, url);

            ret = placeholder;
        }

        return ret;
    }

    public Bitmap getBitmap(final String key, final String url,
                            boolean[] isDefault, Object caller) {
        Drawable drawable = getDrawable(key, url, caller);
        Bitmap bm;
        if (drawable instanceof BitmapDrawable) {
            // isDefault is an optional one-element output, set true when the map still holds the
            // placeholder.
            if (isDefault != null && isDefault.length > 0) {
                isDefault[0] = (drawable == placeholder);
            }
            bm = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Any other kind of drawable is reported as default and the placeholder's bitmap is
            // returned.
            if (isDefault != null && isDefault.length > 0) {
                isDefault[0] = true;
            }
            bm = placeholder.getBitmap();
        }
        return bm;
    }

    public void putDrawable(final String key, final Drawable drawable) {
        drawableCache.put(key, drawable);
    }

    public void addListener(IconLoadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        listeners.add(new WeakReference<IconLoadListener>(listener));
    }

    public void removeListener(IconLoadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        // Only the first matching reference is removed; cleared references stay in the list.
        for (Iterator<WeakReference<IconLoadListener>> i = listeners.iterator(); i.hasNext(); ) {
            WeakReference<IconLoadListener> ref = i.next();
            if (ref.get() == listener) {
                i.remove();
                break;
            }
        }
    }

    String getCachePath(final String url) {
        // find png file
        File file = new File(cacheDir, "tmp.png");
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md5.update(url.getBytes());
            byte[] md5hash = md5.digest();
            file = new File(cacheDir, toHex(md5hash) + ".png");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    private static String toHex(final byte[] data) {
        char[] chars = new char[data.length * 2];
        int i = 0;
        char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
            };
        for (byte b : data) {
            // Each byte gives two uppercase digits, high nibble first; the mask drops sign
            // extension, so (byte) 0xF0 gives "F0" and 0x3C gives "3C".
            chars[i++] = DIGITS[(b >> 4) & 0x0F];
            chars[i++] = DIGITS[b & 0x0F];
        }
        return new String(chars);
    }
}
