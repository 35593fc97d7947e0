/*
 * Looks up the default display of the Activity it is given and converts a 48 dp touch size to
 * pixels. It also uses reflection to find Display's getRawWidth and getRawHeight, leaving both
 * method fields null when either lookup fails.
 */
package com.garsadex.vpn.rdp.util;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.reflect.Method;

/**
 * A utility to help get real display dimension.
 * 
 */
public class HackDisplay {
    private static final String TAG = "HackDisplay";

    private Display display = null;
    private int touchSizePx = 0;

    private Method rawWidthMethod = null;
    private Method rawHeightMethod = null;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public HackDisplay(Context context) {
        display = ((Activity) context).getWindowManager().getDefaultDisplay();

        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: density 1.5 gives 72.5, stored
        // as 72.
        touchSizePx = (int) (48.0f * scale + 0.5f);

        try {
            rawWidthMethod = Display.class.getMethod("getRawWidth", (Class[]) null);
            rawHeightMethod = Display.class.getMethod("getRawHeight", (Class[]) null);
        } catch (Exception ex) {
            Log.logDebug(TAG, "Incompatible Display interface, fallback to default implementation.");
            rawWidthMethod = null;
            rawHeightMethod = null;
        }
    }
}
