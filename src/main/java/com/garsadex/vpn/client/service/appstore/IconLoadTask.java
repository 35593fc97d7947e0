/*
 * Loads one icon off the UI thread and stores it in its AppIconCache on the UI thread. loadImage
 * uses the png already cached for the key, or else downloads url to that path, and then decodes
 * it. deliverResult puts a BitmapDrawable under the key and notifies the cache's listeners with
 * the caller tag.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.AsyncTask;

import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.lang.ref.WeakReference;

class IconLoadTask extends AsyncTask<String, Object, IconLoadResult> {
    final AppIconCache cache;
    private final Object callerTag;

    public IconLoadTask(AppIconCache cache, Object callerTag) {
        this.cache = cache;
        this.callerTag = callerTag;
    }

    @Override
    protected IconLoadResult doInBackground(String... params) {
        return loadImage(params);
    }

    @Override
    protected void onPostExecute(IconLoadResult result) {
        deliverResult(result);
    }

    protected IconLoadResult loadImage(String... params) {
        final String key = params[0];
        final String url = params[1];

        // The file path comes from the key, not from the url.
        File temp = new File(cache.getCachePath(key));
        if (temp.exists()) {
            // An undecodable cached file is deleted by decodeBitmapFile and yields a null bitmap.
            return new IconLoadResult(key, AppIconCache.decodeBitmapFile(temp));
        } else {
            boolean res = AppInfoUtils.downloadFile(url, temp.getAbsolutePath());
            if (res) {
                return new IconLoadResult(key, AppIconCache.decodeBitmapFile(temp));
            }
        }

        return new IconLoadResult(key, null);
    }

    protected void deliverResult(IconLoadResult result) {
        if (result.bitmap == null) {
            // A failure stores null rather than the placeholder, so the next getDrawable starts a
            // new load; listeners are not notified.
            cache.putDrawable(result.url, null);
        } else {
            cache.drawableCache.put(result.url, new BitmapDrawable(result.bitmap));
            for (WeakReference<IconLoadListener> ref : cache.listeners) {
                IconLoadListener listerner = ref.get();
                if (listerner != null) {
                    listerner.onImageLoaded(result.url, callerTag);
                }
            }
        }
    }
}
