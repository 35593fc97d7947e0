/*
 * Login status with integer codes. fromValue maps 0 to online and 1 to offline, and throws
 * IllegalArgumentException for anything else, including -1, so LOGIN_STATE_LAST cannot be
 * recovered from its code.
 */
package com.garsadex.vpn.l3vpn.service;

public enum LoginState {
    LOGIN_STATE_ONLINE(0),
    LOGIN_STATE_OFFLINE(1),
    LOGIN_STATE_LAST(-1);

    public int getValue() {
        return value;
    }

    public static LoginState fromValue(int value) {
        switch (value) {
            case 0:
                return LOGIN_STATE_ONLINE;
            case 1:
                return LOGIN_STATE_OFFLINE;
            default:
                throw new IllegalArgumentException("LaunchMode valueOf failed, invalid value = "
                        + value);
        }
    }

    private LoginState(int value) {
        this.value = value;
    }

    private int value;
}
