/*
 * Maps operating system codes 1 to 6 to constants and to fixed display names. fromValue throws
 * IllegalArgumentException for a number outside 1 to 6, and getDisplayName(int) passes that on to
 * its caller.
 */
package com.garsadex.vpn.client.service.auth.task;

/**
 * 操作系统类型。
 */
public enum OsType {
    OS_TYPE_WINDOWS(1),
    OS_TYPE_MAC(2),
    OS_TYPE_LINUX(3),
    OS_TYPE_ANDROID(4),
    OS_TYPE_IOS(5),
    OS_TYPE_INVALID(6);

    private int value;

    OsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * The cases must match the constructor values; a new constant without a case here is rejected
     * by fromValue.
     */
    public static OsType fromValue(int value) {
        switch (value) {
            case 1:
                return OS_TYPE_WINDOWS;
            case 2:
                return OS_TYPE_MAC;
            case 3:
                return OS_TYPE_LINUX;
            case 4:
                return OS_TYPE_ANDROID;
            case 5:
                return OS_TYPE_IOS;
            case 6:
                return OS_TYPE_INVALID;
            default:
                throw new IllegalArgumentException("OSType invalid, value is " + value);
        }
    }

    public static String getDisplayName(OsType type) {
        // OS_TYPE_INVALID reaches default and keeps the empty name. Example: getDisplayName(4)
        // gives "Android", getDisplayName(6) gives empty text and getDisplayName(0) throws.
        String name = "";

        switch (type) {
            case OS_TYPE_WINDOWS:
                name = "Windows";
                break;
            case OS_TYPE_MAC:
                name = "Mac";
                break;
            case OS_TYPE_LINUX:
                name = "Linux";
                break;
            case OS_TYPE_ANDROID:
                name = "Android";
                break;
            case OS_TYPE_IOS:
                name = "iOS";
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
