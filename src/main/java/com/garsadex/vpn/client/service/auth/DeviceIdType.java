package com.garsadex.vpn.client.service.auth;

/**
 * Keys of the identifiers kept by DeviceIdStorageManager.
 */
public enum DeviceIdType {
    ANDROID_ID,
}
