/*
 * Pairs an icon's cache key, held in the field named url, with its decoded bitmap or null.
 */
package com.garsadex.vpn.client.service.appstore;

import android.graphics.Bitmap;

class IconLoadResult {
    public final String url;
    public final Bitmap bitmap;
    public IconLoadResult(String url, Bitmap bm) {
        this.url = url;
        this.bitmap = bm;
    }
}
