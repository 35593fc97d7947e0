/*
 * Maps login type codes 1 to 5 to constants and to fixed display names. fromValue throws
 * IllegalArgumentException for any other number, and getDisplayName(int) passes that on to its
 * caller.
 */
package com.garsadex.vpn.client.service.auth.task;

/**
 * 登录类型。
 */
public enum LoginType {
    LOGIN_TYPE_WEB(1),
    LOGIN_TYPE_EC(2),
    LOGIN_TYPE_AWORK(3),
    LOGIN_TYPE_EASYAPP(4),
    LOGIN_TYPE_INVALID(5);

    private int value;

    LoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static LoginType fromValue(int value) {
        switch (value) {
            case 1:
                return LOGIN_TYPE_WEB;
            case 2:
                return LOGIN_TYPE_EC;
            case 3:
                return LOGIN_TYPE_AWORK;
            case 4:
                return LOGIN_TYPE_EASYAPP;
            case 5:
                return LOGIN_TYPE_INVALID;
            default:
                throw new IllegalArgumentException("LoginType invalid, value is " + value);
        }
    }

    public static String getDisplayName(LoginType type) {
        // LOGIN_TYPE_INVALID matches no case and keeps the empty name. Example: getDisplayName(1)
        // gives "WEB", getDisplayName(5) gives empty text and getDisplayName(7) throws.
        String name = "";

        switch (type) {
            case LOGIN_TYPE_WEB:
                name = "WEB";
                break;
            case LOGIN_TYPE_EC:
                name = "EasyConnect";
                break;
            case LOGIN_TYPE_AWORK:
                name = "aWork";
                break;
            case LOGIN_TYPE_EASYAPP:
                name = "EasyApp";
                break;
            default:
                break;
        }

        return name;
    }

    public static String getDisplayName(int value) {
        return getDisplayName(fromValue(value));
    }
}
