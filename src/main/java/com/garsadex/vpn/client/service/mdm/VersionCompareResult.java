/*
 * Result of VersionComparer.compareVersions: HIGH_VERSION means the second string is higher,
 * LOW_VERSION means the first one is.
 */
package com.garsadex.vpn.client.service.mdm;

public enum VersionCompareResult {
    LOW_VERSION,
    SAME_VERSION,
    HIGH_VERSION
}
