package com.garsadex.vpn.client.service.utils;

import android.content.Context;

import com.garsadex.vpn.client.service.manager.SFApplication;

/**
 * Looks up string resources through the application context, for code that has no Context.
 */
public final class ResourceStrings {

    private ResourceStrings() {
    }

    public static String getString(int resId) {
        Context context = SFApplication.getContext();
        return context == null ? "" : context.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        Context context = SFApplication.getContext();
        return context == null ? "" : context.getString(resId, formatArgs);
    }
}
