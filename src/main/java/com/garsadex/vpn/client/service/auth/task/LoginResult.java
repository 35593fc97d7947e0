/*
 * Maps the numeric login result codes -1, 0 and 1 to constants and to localized display strings.
 * fromValue rejects any other number with IllegalArgumentException, and the int overload of
 * getDisplayName passes that exception on.
 */
package com.garsadex.vpn.client.service.auth.task;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.ResourceStrings;

/**
 * 登录状态。
 */
public enum LoginResult {
    LOGIN_NONE(-1),
    LOGIN_FAIL(0),
    LOGIN_SUCCESS(1);

    private int value;

    LoginResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static LoginResult fromValue(int value) {
        switch (value) {
            case -1:
                return LOGIN_NONE;
            case 0:
                return LOGIN_FAIL;
            case 1:
                return LOGIN_SUCCESS;
            default:
                throw new IllegalArgumentException("LoginResult invalid, value is " + value);
        }
    }

    /**
     * 获取LoginResult状态对应的名称。
     */
    public static String getDisplayName(LoginResult type) {
        // LOGIN_NONE keeps this empty default, so "no result" shows as blank text; only fail and
        // success read string resources.
        String name = "";

        switch (type) {
            case LOGIN_FAIL:
                name = ResourceStrings.getString(R.string.fail);
                break;
            case LOGIN_SUCCESS:
                name = ResourceStrings.getString(R.string.success);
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
