package com.garsadex.vpn.client.service.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Keeps the device identifiers in two places, the app's private storage and the shared storage,
 * so that the same identifier is found again after the app's data or the app itself is removed.
 */
public final class DeviceIdStorageManager {
    private static final DeviceIdStorageManager INSTANCE = new DeviceIdStorageManager();

    private Context context;
    private PrivateDeviceIdStorage privateStorage;
    private SharedDeviceIdStorage sharedStorage;
    private volatile boolean initialized;

    private DeviceIdStorageManager() {
    }

    public static DeviceIdStorageManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void init(Context context, PrivateDeviceIdStorage privateStorage,
            SharedDeviceIdStorage sharedStorage) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.privateStorage = privateStorage;
        this.sharedStorage = sharedStorage;
        this.initialized = true;
    }

    /**
     * Returns the stored identifier: the private copy, else the shared copy, else the value read
     * from the system now. A value found in one place is written to the other. Returns null before
     * init.
     */
    public synchronized String getValue(DeviceIdType type) {
        if (!initialized) {
            return null;
        }
        String value = privateStorage.getValue(type);
        if (TextUtils.isEmpty(value)) {
            value = sharedStorage.getValue(type);
            if (TextUtils.isEmpty(value)) {
                value = readValue(type);
            }
            if (!TextUtils.isEmpty(value)) {
                privateStorage.putValue(type, value);
            }
        }
        if (!TextUtils.isEmpty(value) && !value.equals(sharedStorage.getValue(type))) {
            sharedStorage.putValue(type, value);
        }
        return value;
    }

    @SuppressLint("HardwareIds")
    private String readValue(DeviceIdType type) {
        switch (type) {
            case ANDROID_ID:
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            default:
                return null;
        }
    }
}
