package com.garsadex.vpn.client.service.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device identifiers kept in the app's private preferences.
 */
public class PrivateDeviceIdStorage {
    private static final String PREFS_NAME = "device_id_storage";

    private final SharedPreferences prefs;

    public PrivateDeviceIdStorage(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    String getValue(DeviceIdType type) {
        return prefs.getString(type.name(), null);
    }

    void putValue(DeviceIdType type, String value) {
        prefs.edit().putString(type.name(), value).apply();
    }
}
