/*
 * Expiry record for one certificate: a type code, an app name and an expiry time, plus a mutable
 * time of the last notice. Times are Unix seconds, because both checks divide currentTimeMillis by
 * 1000. shouldNotice turns true once more than a day has passed since lastNoticeTime, and
 * getDaysRemaining gives the whole days left.
 */
package com.garsadex.vpn.client.service.setting;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

/**
 * Keep stops code shrinking from removing or renaming the class and its members.
 */
@Keep
public final class CertExpireInfo {

    public static final int CERT_TYPE_ANDROID_PACKAGE = 6;

    public static final int CERT_TYPE_DEVICE = 0;

    public static final int CERT_TYPE_INVALID = -1;

    public static final int CERT_TYPE_IOS_DESCRIBE_FILE = 5;

    public static final int CERT_TYPE_IOS_ENTERPRISE = 2;

    public static final int CERT_TYPE_IOS_ENTERPRISE_GARSADEX = 1;

    public static final int CERT_TYPE_IOS_MDM = 3;

    public static final int CERT_TYPE_IOS_NOTIFY = 4;

    private static final long ONE_DAY_IN_SECONDS = TimeUnit.DAYS.toSeconds(1);

    public final String appName;
    /**
     * Starts at 0, so a new instance reports shouldNotice true until a caller stores a notice
     * time.
     */
    public long        lastNoticeTime;
    public final long  expireTime;
    public final int   certType;

    public CertExpireInfo(int certType, String appName, long expireTime)
    {
        this.certType = certType;
        this.appName = appName;
        this.expireTime = expireTime;
    }

    public boolean shouldNotice()
    {
        long now = System.currentTimeMillis() / 1000;
        // Strictly greater: exactly 86400 seconds after the last notice still gives false.
        return (now - lastNoticeTime) > ONE_DAY_IN_SECONDS;
    }

    public long getDaysRemaining()
    {
        long now = System.currentTimeMillis() / 1000;
        long secondsRemaining = expireTime - now;

        // toDays truncates toward zero: 36 hours left gives 1, 12 hours past expiry gives 0, and
        // 36 hours past gives -1.
        return TimeUnit.SECONDS.toDays(secondsRemaining);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof CertExpireInfo))
        {
            return false;
        }

        CertExpireInfo that = (CertExpireInfo) obj;
        // lastNoticeTime is left out, so recording a notice changes neither equality nor the hash.
        if (this.certType != that.certType)
        {
            return false;
        }

        if (!TextUtils.equals(this.appName, that.appName))
        {
            return false;
        }

        if (this.expireTime != that.expireTime)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = certType;
        result = 31 * result + (appName != null ? appName.hashCode() : 0);
        // XOR of the high and low 32 bits folds the long into an int, as Long.hashCode does.
        result = 31 * result + (int) (expireTime ^ (expireTime >>> 32));
        return result;
    }
}
