/*
 * Holds the single DeviceIdManager, created when this class first initializes.
 */
package com.garsadex.vpn.client.service.auth;

final class DeviceIdManagerHolder {
    static final DeviceIdManager INSTANCE = new DeviceIdManager();
}
