package com.garsadex.vpn.rdp.util;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * Creates bitmaps through the native "bmphack" library on API levels 7 to 10.
 */
public class HackBitmap {

    static {
        // The library is loaded only on API levels 7 to 10, so nativeCreate may be called only
        // inside the same version check.
        if (android.os.Build.VERSION.SDK_INT >= 7 && android.os.Build.VERSION.SDK_INT <= 10) {
            System.loadLibrary("bmphack");
        }
    }

    private static native Bitmap nativeCreate(int[] colors, int offset, int stride, int width,
            int height, int nativeConfig, boolean mutable);

    /**
     * Null or unlisted configs fall back to the same value as RGB_565.
     */
    private static int toNativeFormat(Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 2;
        } else if (config == Bitmap.Config.RGB_565) {
            return 4;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 5;
        } else if (config == Bitmap.Config.ARGB_8888) {
            return 6;
        }
        return 4;
    }

    /**
     * Returns a mutable bitmap with the specified width and height.
     *
     * @param width The width of the bitmap
     * @param height The height of the bitmap
     * @param config The bitmap config to create.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bmp = null;
        if (android.os.Build.VERSION.SDK_INT >= 7 && android.os.Build.VERSION.SDK_INT <= 10) {
            // The colors array is null, and the stride equals the width. eraseColor(0) then sets
            // every pixel to 0, so the bitmap starts fully transparent.
            bmp = nativeCreate(null, 0, width, width, height, toNativeFormat(config), true);
            bmp.eraseColor(0x0);
        } else {
            bmp = Bitmap.createBitmap(width, height, config);
        }
        return bmp;
    }
}
