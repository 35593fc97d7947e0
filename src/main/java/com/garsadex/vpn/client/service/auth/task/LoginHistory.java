/*
 * Holds one remote login-history record as raw strings set through chained setters, and turns each
 * field into display text when read. Numeric codes become names through LoginResult, LoginType and
 * OsType, and epoch-second times become local "yyyy-MM-dd HH:mm:ss" strings. Most getters trim the
 * field in place, so toString output after a getter shows the trimmed value.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 远程认证历史信息类
 */
public class LoginHistory {
    /**
     * Each field keeps the server text as given, possibly null or padded; parsing happens only in
     * the getters.
     */
    private String loginResult;
    private String loginTime;
    private String loginType;
    private String osType;
    private String loginIp;
    private String loginFails;
    private String lastSuccTime;

    public LoginHistory setLoginResult(String loginResult) {
        this.loginResult = loginResult;
        return this;
    }

    public LoginHistory setLoginTime(String loginTime) {
        this.loginTime = loginTime;
        return this;
    }

    public LoginHistory setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public LoginHistory setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public LoginHistory setLoginIp(String loginIp) {
        this.loginIp = loginIp;
        return this;
    }

    public LoginHistory setLoginFails(String loginFails) {
        this.loginFails = loginFails;
        return this;
    }

    public LoginHistory setLastSuccTime(String lastSuccTime) {
        this.lastSuccTime = lastSuccTime;
        return this;
    }

    /**
     * Blank or null gives the LOGIN_NONE name, which is empty text, and text that is not a number
     * falls back to -1 with the same result. A number other than -1, 0 or 1 makes
     * LoginResult.fromValue throw IllegalArgumentException. Example: " 1 " trims to "1" and gives
     * the success string.
     */
    public String getLoginResult() {
        if (null != this.loginResult) {
            this.loginResult = this.loginResult.trim();
        }

        if (TextUtils.isEmpty(this.loginResult)) {
            return LoginResult.getDisplayName(LoginResult.LOGIN_NONE);
        }

        int value = LoginResult.LOGIN_NONE.getValue();
        try {
            value = Integer.parseInt(this.loginResult);
        } catch (Exception e) {
            // 解析失败时使用默认值
        }
        return LoginResult.getDisplayName(value);
    }

    /**
     * Reads the field as seconds since the epoch and formats it in the default time zone and
     * locale; blank gives empty text. Text that fails to parse becomes 0, so epoch second 0 is
     * formatted instead of an error. Example: "60" becomes 60000 ms, one minute past the epoch.
     */
    public String getLoginTime() {
        if (null != this.loginTime) {
            this.loginTime = this.loginTime.trim();
        }

        if (TextUtils.isEmpty(this.loginTime)) {
            return "";
        } else {
            long tmp = 0L;
            try {
                tmp = Long.parseLong(this.loginTime);
            } catch (Exception e) {
                // 解析失败时使用默认值
            }
            Date date = new Date(tmp * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            return formatter.format(date);
        }
    }

    /**
     * Maps codes 1 to 4 to their fixed names and 5 to empty text; blank or unparsable text uses 5
     * and so also gives empty text. Any other number makes LoginType.fromValue throw
     * IllegalArgumentException.
     */
    public String getLoginType() {
        if (null != this.loginType) {
            this.loginType = this.loginType.trim();
        }

        if (TextUtils.isEmpty(this.loginType)) {
            return LoginType.getDisplayName(LoginType.LOGIN_TYPE_INVALID);
        }

        int value = LoginType.LOGIN_TYPE_INVALID.getValue();
        try {
            value = Integer.parseInt(this.loginType);
        } catch (Exception e) {
            // 解析失败时使用默认值
        }
        return LoginType.getDisplayName(value);
    }

    /**
     * Works like getLoginType with codes 1 to 6, where 6, blank or unparsable text gives empty
     * text.
     */
    public String getOsType() {
        if (null != this.osType) {
            this.osType = this.osType.trim();
        }

        if (TextUtils.isEmpty(this.osType)) {
            return OsType.getDisplayName(OsType.OS_TYPE_INVALID);
        }

        int value = OsType.OS_TYPE_INVALID.getValue();
        try {
            value = Integer.parseInt(this.osType);
        } catch (Exception e) {
            // 解析失败时使用默认值
        }
        return OsType.getDisplayName(value);
    }

    public String getLoginIp() {
        if (null != this.loginIp) {
            this.loginIp = this.loginIp.trim();
        }

        return TextUtils.isEmpty(this.loginIp) ? "" : this.loginIp;
    }

    /**
     * Unlike the other getters, it trims only the returned copy and leaves the field as set.
     */
    public String getLoginFails() {
        return null == this.loginFails ? "" : this.loginFails.trim();
    }

    /**
     * Formatted like getLoginTime: epoch seconds to local text, unparsable text as 0, blank as
     * empty.
     */
    public String getLastSuccTime() {
        if (null != this.lastSuccTime) {
            this.lastSuccTime = this.lastSuccTime.trim();
        }

        if (TextUtils.isEmpty(this.lastSuccTime)) {
            return "";
        } else {
            long tmp = 0L;
            try {
                tmp = Long.parseLong(this.lastSuccTime);
            } catch (Exception e) {
                // 解析失败时使用默认值
            }
            Date date = new Date(tmp * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            return formatter.format(date);
        }
    }

    /**
     * Prints the stored strings, not display names, so codes and epoch seconds appear as set,
     * trimmed only if their getter already ran.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s:%s, %s:%s, %s:%s, %s:%s, %s:%s, %s:%s, %s:%s", "LastLoginRes",
                this.loginResult,
                "LastLoginTime", this.loginTime,
                "LastLoginType", this.loginType,
                "LastOsType", this.osType,
                "LastLoginIp", this.loginIp,
                "LastLoginFails", this.loginFails,
                "LastLoginSuccTime", this.lastSuccTime);
    }
}
