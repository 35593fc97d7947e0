package com.garsadex.vpn.client.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The EMM preference store, kept in SharedPreferences named after the module. Like the Tray
 * store it replaces, every value is stored as text and converted when read, so a value may be
 * read back as another type, and each access reloads the file so that the app's other processes
 * see the writes.
 */
class TrayEMMPrefs {

    private final Context context;
    private final String moduleName;

    public TrayEMMPrefs(Context context) {
        // The module name identifies this store; a different name reads separate data.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.moduleName = "com.garsadex.emm.client.awork" + ".emmprefs";
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return context.getSharedPreferences(moduleName, Context.MODE_MULTI_PROCESS);
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    public void clear() {
        prefs().edit().clear().commit();
    }
}
