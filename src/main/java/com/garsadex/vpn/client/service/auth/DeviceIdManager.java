/*
 * Supplies device identifiers through one shared instance held by DeviceIdManagerHolder. init does
 * its work only once, and only after it gets a non-null context: it sets up DeviceIdStorageManager
 * if needed, then fills the EMMPrefs keys key.IMEI, key.MOBILE_ID_AUTHOR and key.MOBILE_ID_EMM
 * where they are empty. The getters read EMMPrefs and compute the value when it is missing, except
 * getAuthorMobileId, which always computes. The author ID is the Android ID put through a native
 * encryption call and then MD5 hex-encoded.
 */
package com.garsadex.vpn.client.service.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public final class DeviceIdManager {
    private final String tag = "DeviceIDManger";
    private Context context;
    private DeviceIdStorageManager storage;
    /**
     * Set only at the end of a complete init; an early return on a null context leaves it false,
     * so a later call can try again.
     */
    private boolean initialized = false;

    DeviceIdManager() {

    }

    /**
     * 生成随机数
     */
    public int randomInt() {
        // A new Random is seeded with the current time on each call, so two calls within the same
        // millisecond return the same value.
        Random rand = new Random(System.currentTimeMillis());
        return rand.nextInt();
    }

    /**
     * 初始化SFVpn的设备ID管理
     *
     * @param context 任何context
     */
    public void init(Context context) {
        if (initialized) {
            Log.logInfo(tag, "already inited");
            return;
        }

        if (context != null) {
            this.context = context;
        } else {
            Log.logError(tag, "context is null");
            return;
        }

        // If the shared storage cannot be created, storage stays uninitialized, but init still
        // goes on to fill the preference keys.
        storage = DeviceIdStorageManager.getInstance();
        if (!storage.isInitialized()) {
            SharedDeviceIdStorage sharedDeviceIdStorage = SharedDeviceIdStorage.create(context);
            if (sharedDeviceIdStorage == null) {
                Log.logError(tag, "DeviceIdStorageManager not inited and try create SharedDeviceIdStorage failed");
            } else {
                PrivateDeviceIdStorage privateDeviceIdStorage = new PrivateDeviceIdStorage(context);
                storage.init(context, privateDeviceIdStorage, sharedDeviceIdStorage);
            }
        }

        // Each key is written only when it is empty, so values already stored are kept.
        String imei = EMMPrefs.getStringOrNull(context, "key.IMEI");
        if (TextUtils.isEmpty(imei)) {
            EMMPrefs.putString(context, "key.IMEI", readImei(context));
        }

        String authorId = EMMPrefs.getStringOrNull(context, "key.MOBILE_ID_AUTHOR");
        if (TextUtils.isEmpty(authorId)) {
            EMMPrefs.putString(context, "key.MOBILE_ID_AUTHOR", buildMobileId(MobileIdType.AUTHOR));
        }

        String emmId = EMMPrefs.getStringOrNull(context, "key.MOBILE_ID_EMM");
        if (TextUtils.isEmpty(emmId)) {
            EMMPrefs.putString(context, "key.MOBILE_ID_EMM", buildMobileId(MobileIdType.EMM));
        }

        initialized = true;
    }

    /**
     * 判断设备是否具有电话功能
     */
    private boolean hasTelephony() {
        // Uses the context stored by init, so the EMM branch of buildMobileId needs init to have
        // run with a non-null context.
        PackageManager pm = context.getPackageManager();
        boolean ret;

        ret = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        return ret;
    }

    public static String getImei() {
        String imei = EMMPrefs.getStringOrNull(SFApplication.getContext(), "key.IMEI");
        if (TextUtils.isEmpty(imei)) {
            return readImei(SFApplication.getContext());
        }
        return imei;
    }

    public String getAuthorMobileId() {
        String mobileId = "";
        // mobileId starts empty, so this always returns a freshly built author ID rather than the
        // value stored under key.MOBILE_ID_AUTHOR.
        if (TextUtils.isEmpty(mobileId)) {
            return buildMobileId(MobileIdType.AUTHOR);
        }
        return mobileId;
    }

    public String getEmmMobileId() {
        String mobileId = EMMPrefs.getStringOrNull(SFApplication.getContext(), "key.MOBILE_ID_EMM");
        if (TextUtils.isEmpty(mobileId)) {
            return buildMobileId(MobileIdType.EMM);
        }
        return mobileId;
    }

    @SuppressLint("HardwareIds")
    private static String readImei(Context context) {
        String imei = null;

        // Without READ_PHONE_STATE the Android ID stands in for the IMEI; with it, the result is
        // still null if no TelephonyManager is available.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            imei = getAndroidId(context);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        }
        return imei;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        String androidId = DeviceIdStorageManager.getInstance().getValue(DeviceIdType.ANDROID_ID);

        // The stored Android ID is used only on Android O and later, and only when it is
        // non-empty; otherwise Settings.Secure is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(androidId)) {
            return androidId;
        } else {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    private String buildMobileId(MobileIdType mobileIdType) {
        String mobileId = "";
        if (MobileIdType.EMM == mobileIdType) {
            // Devices without telephony, or whose IMEI read comes back empty, get the Android ID
            // instead.
            if (hasTelephony()) {
                mobileId = readImei(SFApplication.getContext());
                if (TextUtils.isEmpty(mobileId)) {
                    mobileId = getAndroidId(SFApplication.getContext());
                }
            } else {
                mobileId = getAndroidId(SFApplication.getContext());
            }

        } else if (MobileIdType.AUTHOR == mobileIdType) {
            //根据机器ID加密
            String androidId = getAndroidId(SFApplication.getContext());
            // The isVersionBelow761 setting chooses which native encryption call is used; either
            // result is then MD5 hashed.
            if (SystemConfiguration.getInstance().isVersionBelow761()) {
                Log.logInfo(tag, "Current version is lower than M761");
                androidId = AuthNativesManager.getInstance().nDeprecatedEncryptMobileId(androidId);
            } else {
                androidId = AuthNativesManager.getInstance().nEncryptMobileId(androidId);
            }
            //根据上面形成的机器码做md5加密
            mobileId = md5(androidId);
        }
        return mobileId;
    }


    private String toHex(byte[] arr) {
        StringBuffer sbuf = new StringBuffer(arr.length);
        String s = null;

        for (int i = 0; i < arr.length; i++) {
            // Masking with 0xff maps a signed byte to 0..255: -1 becomes 255 and prints as ff,
            // while 10 prints as a and is padded to 0a.
            s = Integer.toHexString(0xff & arr[i]);
            if (s.length() == 1) {
                sbuf = sbuf.append("0").append(s);
            } else {
                sbuf = sbuf.append(s);
            }
        }
        return String.valueOf(sbuf);
    }

    /**
     * 对字符串进行md5加密
     *
     * @param in 要加密的字符串
     * @return 加密后的字符串
     */
    private String md5(String in) {
        String out = null;
        MessageDigest digest;

        if (in != null) {
            try {
                digest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII input is hashed as that
                // encoding's bytes.
                digest.update(in.getBytes());
                // A 16-byte MD5 digest gives a 32-character lowercase hex string; null input or a
                // missing MD5 provider yields null.
                out = "" + toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return out;
    }

    public static final DeviceIdManager getInstance() {
        return DeviceIdManagerHolder.INSTANCE;
    }

}
