/*
 * Network mode with integer codes. fromValue maps 0 to NET_TYPE_VPN and 1 to NET_TYPE_ISOLATION
 * and throws IllegalArgumentException otherwise, so LAUNCH_TYPE_LAST (-1) arises only by direct
 * reference, as in VpnConfig's default.
 */
package com.garsadex.vpn.l3vpn.service;

public enum NetType {

    NET_TYPE_VPN(0),
    NET_TYPE_ISOLATION(1),
    LAUNCH_TYPE_LAST(-1);

    public int getValue() {
        return value;
    }

    public static NetType fromValue(int value) {
        switch (value) {
            case 0:
                return NET_TYPE_VPN;
            case 1:
                return NET_TYPE_ISOLATION;
            default:
                throw new IllegalArgumentException(
                        "LaunchMode valueOf failed, invalid value = " + value);
        }
    }

    private NetType(int value) {
        this.value = value;
    }

    private int value;

}
