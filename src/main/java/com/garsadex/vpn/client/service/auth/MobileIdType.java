/*
 * Selects which identifier DeviceIdManager.buildMobileId derives: EMM or AUTHOR.
 */
package com.garsadex.vpn.client.service.auth;

public enum MobileIdType {
    EMM,
    AUTHOR,
}
