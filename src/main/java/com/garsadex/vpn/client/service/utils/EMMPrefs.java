/*
 * Static facade over one lazily created TrayEMMPrefs store, offering typed put and get calls that
 * take a context. The first call's context builds the store, and contexts passed later are
 * ignored. Getters return the given default, or false, 0 or null in the short forms, when a key is
 * absent or its text fails to parse. resetKeepHost wipes everything except the L3VPN host entry.
 */
package com.garsadex.vpn.client.service.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.logger.Log;

@SuppressWarnings("ALL")
public class EMMPrefs {

    /**
     * Volatile so the double-checked locking in getTrayPrefs hands other threads a fully built
     * store.
     */
    private static volatile TrayEMMPrefs s_trayPrefs;
    private static final Object locker = new Object();

    private static TrayEMMPrefs getTrayPrefs(Context context) {
        // The unlocked check skips the lock once the store exists; the second check under the lock
        // stops two threads that both saw null from each building one.
        if(s_trayPrefs == null) {
            synchronized (locker) {
                if(s_trayPrefs == null) {
                    s_trayPrefs = new TrayEMMPrefs(context);
                }
            }
        }

        return s_trayPrefs;
    }

    public static void putBoolean(Context context,String key,boolean value) {
        // Only putBoolean logs and swallows failures; the other setters let exceptions reach the
        // caller.
        try {
            getTrayPrefs(context).put(key, value);
        } catch (Exception e) {
            Log.logErrorThrowable("EMMPrefs","",e);
        }
    }

    public static void putInt(Context context,String key,int value) {
        getTrayPrefs(context).put(key, value);
    }

    public static void putLong(Context context,String key,long value) {
        getTrayPrefs(context).put(key, value);
    }

    public static void putString(Context context,String key,String value) {
        getTrayPrefs(context).put(key, value);
    }

    public static boolean getBooleanOrFalse(Context context,String key) {
        return getBoolean2(context, key, false);
    }

    public static boolean getBoolean2(Context context,String key,boolean defaultValue) {
        return getTrayPrefs(context).getBoolean(key, defaultValue);
    }

    public static int getIntOrZero(Context context,String key) {
        return getInt2(context, key, 0);
    }

    public static long getLongOrZero(Context context,String key) {
        return getLong2(context, key, 0L);
    }

    public static String getStringOrNull(Context context,String key) {
        return getString2(context, key, null);
    }

    public static String getString2(Context context,String key,String defaultValue) {
        return getTrayPrefs(context).getString(key, defaultValue);
    }

    public static int getInt2(Context context,String key,int defaultValue) {
        return getTrayPrefs(context).getInt(key, defaultValue);
    }

    public static long getLong2(Context context,String key,long defaultValue) {
        return getTrayPrefs(context).getLong(key, defaultValue);
    }

    public static void remove(Context context,String key) {
        TrayEMMPrefs prefs = getTrayPrefs(context);
        // A null key is ignored, though the call above still creates the store if needed.
        if (key != null) {
            prefs.remove(key);
        }
    }

    public static void clear2(Context context) {
        TrayEMMPrefs prefs = getTrayPrefs(context);
        prefs.clear();
    }

    public static void resetKeepHost(Context context) {
        // The host is read before clear2 erases it; a null or empty host is not written back, so
        // the store ends up empty.
        String host = EMMPrefs.getStringOrNull(context, "key.string.L3VPN_HOST");
        EMMPrefs.clear2(context);
        if (!TextUtils.isEmpty(host)) {
            EMMPrefs.putString(context, "key.string.L3VPN_HOST", host);
        }
    }
}
