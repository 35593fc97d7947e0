/*
 * Why an erase was requested; SecureDataCleaner shows a toast only for DEVICE_ROOT.
 */
package com.garsadex.vpn.client.service.mdm;

public enum EraseReason {
    DEVICE_ROOT,

    ERASE_DEVICE
}
