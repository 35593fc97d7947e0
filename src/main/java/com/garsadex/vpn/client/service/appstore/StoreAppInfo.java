/*
 * Holds one store app's metadata, builds its icon and package URLs from global settings, and works
 * out safeState from the package installed on the device. checkInstallState compares the mark
 * found on the installed package with this entry's mark and returns whether the state changed. The
 * object is Parcelable, so the parcel constructor and writeToParcel must handle the same fields in
 * the same order.
 */
package com.garsadex.vpn.client.service.appstore;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class StoreAppInfo implements Parcelable {
    public String appId;
    /**
     * Type 1 skips the install check: checkInstallState sets safeState to 1 at once.
     */
    public int type = 0;
    public String ssoId;
    public String mark;
    public long time;
    public String name;
    public String packageName;
    public String size;
    public String version;
    public String desc;
    public int distributeSettings;
    /**
     * checkInstallState sets 0 when the package is missing or has no mark, 1 when its mark matches
     * or type is 1, 2 when the mark differs or the install time check fails, and 3 when
     * AppInfoUtils.isValidApplication rejects it.
     */
    public int safeState;
    public String extra;
    /**
     * AppDownloadTask compares this with the file's zero-padded MD5; when it is empty, the file
     * size is checked instead.
     */
    public String md5;
    public String homeUrl;

    public boolean enabled;

    public StoreAppInfo(){}

    /**
     * Must read in exactly the order writeToParcel writes, or every later field gets the wrong
     * value.
     */
    protected StoreAppInfo(final Parcel in) {
        appId = in.readString();
        type = in.readInt();
        ssoId = in.readString();
        mark = in.readString();
        time = in.readLong();
        name = in.readString();
        packageName = in.readString();
        size = in.readString();
        version = in.readString();
        desc = in.readString();
        distributeSettings = in.readInt();
        safeState = in.readInt();
        extra = in.readString();
        md5 = in.readString();
        homeUrl = in.readString();
        // The boolean travels as an int, 1 or 0.
        enabled = in.readInt() != 0;
    }

    /**
     * Only name, desc, distributeSettings, safeState, extra, homeUrl and enabled are copied;
     * appId, type, ssoId, mark, time, packageName, size, version and md5 keep this object's
     * values.
     */
    public void copyFrom(@NonNull final StoreAppInfo info) {
        this.name = info.name;
        this.desc = info.desc;
        this.distributeSettings = info.distributeSettings;
        this.safeState = info.safeState;
        this.extra = info.extra;
        this.homeUrl = info.homeUrl;
        this.enabled = info.enabled;
    }

    public String getKey() {
        // Plain concatenation with no separator: packageName "com.a", appId "7" and mark "m1" give
        // "com.a7m1", and a null part appears as "null".
        return packageName + appId + mark;
    }

    /**
     * icon url.
     * Built from the app store host, the session id (or "0"), the app time and the app id.
     * @return icon url
     */
    public String getIconUrl() {
        SettingManager manager = SettingManager.getInstance();
        String baseUrl = (String) manager.getGlobal("global_appstore_host");
        String deviceId = MdmManager.getValue("device_id");
        // The session id stays "0" when not logged in or when the stored one is empty.
        String twfid = "0";

        if (SettingManager.getInstance().isLogin()) {
            twfid = (String) manager.lookupSetting("twfid.twfid");

            if (TextUtils.isEmpty(twfid)) {
                twfid = "0";
            }
        }

        String path;
        // With MDM registered and isVersion72() false, device "d1", session "0", time 1500 and
        // appId "42" give host + "/mobileapp/otherapp/d1/0/1500/42.ico"; otherwise the result is
        // host + "/mobileapp/0/1500/42.ico".
        if (manager.isMdmRegistered() && !SystemConfiguration.getInstance().isVersion72()) {
            path = String.format("/mobileapp/otherapp/%s/%s/%s/%s.%s",
                    deviceId, twfid, String.valueOf(time), appId, "ico");
        } else {
            path = String.format("/mobileapp/%s/%s/%s.%s",
                    twfid, String.valueOf(time), appId, "ico");
        }

        return baseUrl + path;
    }

    /**
     * package url.
     * Built from the app store host, the session id (or "0"), the app time and the app id.
     * @return package url
     */
    public String getPackageUrl() {
        SettingManager manager = SettingManager.getInstance();

        // For packages that EMMUtils.isPhoneOrTabletPackage accepts, a non-empty component URL
        // setting is returned as it is; otherwise the URL takes getIconUrl's two shapes with a
        // "pkg" suffix.
        if (EMMUtils.isPhoneOrTabletPackage(packageName)) {
            String url = (String) manager.lookupSetting("global_component_url_key");
            Log.logInfo("AppInfo", "Component EC url:" + url);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }

        String baseUrl = (String) manager.getGlobal("global_appstore_host");
        String deviceId = MdmManager.getValue("device_id");
        String twfid = "0";

        if (SettingManager.getInstance().isLogin()) {
            twfid = (String) manager.lookupSetting("twfid.twfid");

            if (TextUtils.isEmpty(twfid)) {
                twfid = "0";
            }
        }

        String path;
        if (manager.isMdmRegistered() && !SystemConfiguration.getInstance().isVersion72()) {
            path = String.format("/mobileapp/otherapp/%s/%s/%s/%s.%s",
                deviceId, twfid, String.valueOf(time), appId, "pkg");
        } else {
            path = String.format("/mobileapp/%s/%s/%s.%s",
                twfid, String.valueOf(time), appId, "pkg");
        }

        return baseUrl + path;
    }

    public boolean checkInstallState() {
        // True tells the caller that safeState changed; type 1 always returns true, even when
        // safeState was already 1, and an empty package name returns false.
        boolean isNeedChanged = true;

        if (type == 1) {
            safeState = 1;
            isNeedChanged = true;
        } else if (TextUtils.isEmpty(packageName)) {
            // The package is null, don't do any thing.
            Log.logInfo("AppInfo", "The package name of this app is null. " + toString());
            isNeedChanged = false;
        } else {
            PackageManager pm = SFApplication.getContext().getPackageManager();
            int oldState = safeState;

            try {
                // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept;
                // GET_META_DATA fills the metaData that getSafeMark reads.
                PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
                String safeMark = getSafeMark(installed);

                Log.logDebug("AppInfo", "Pack:" + packageName
                                               + ", Safe app mark:" + safeMark
                                               + ", New mark:" + mark);

                // Check for mark
                if (safeMark == null) {
                    Log.logError("AppInfo", "the application not installed by aWork");
                    // A package without a mark counts as not installed from the store, state 0.
                    safeState = 0;
                    if (safeState != oldState) {
                        isNeedChanged = true;
                    } else {
                        isNeedChanged = false;
                    }
                } else {
                    // A matching mark gives 1 and a different one gives 2, the state the log below
                    // calls new version.
                    if (safeMark.equals(mark)) {
                        safeState = 1;
                    } else {
                        safeState = 2;
                        Log.logDebug("AppInfo", "mark: " + mark + " != " + safeMark);
                    }

                    // For these packages a matching mark is still lowered to 2 when
                    // EMMUtils.isInstallTimeConsistent fails.
                    if (EMMUtils.isPhoneOrTabletPackage(packageName)) {
                        if (!EMMUtils.isInstallTimeConsistent(SFApplication.getContext(), packageName)) {
                            Log.logInfo("AppInfo", "Current EC is not install by aWork, state is new version");
                            safeState = 2;
                        }
                    }


                    ApplicationInfo info = installed.applicationInfo;
                    boolean isAppStoreDisplay = AppInfoUtils.isValidApplication(info);
                    // This check runs last, so 3 overrides 1 or 2.
                    if (!isAppStoreDisplay) {
                        Log.logInfo("AppInfo", "The app need be uninstalled");
                        safeState = 3;
                    }

                    // Only the final state is compared with the one on entry; intermediate values
                    // do not count.
                    if (safeState != oldState) {
                        isNeedChanged = true;
                    } else {
                        isNeedChanged = false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.logDebug("AppInfo", "Catch NameNotFoundException. App:" + packageName);
                // A package that is not found is state 0 as well.
                safeState = 0;
                if (safeState != oldState) {
                    isNeedChanged = true;
                } else {
                    isNeedChanged = false;
                }
            }
        }

        return isNeedChanged;
    }

    private String getSafeMark(PackageInfo installed) {
        if (installed == null) {
            return null;
        }

        String safeMark = null;

        // These packages keep their mark in PrefsStore; others carry it in the manifest meta-data
        // key "com.garsadex.easyapp.version", and a missing bundle gives null.
        if (EMMUtils.isPhoneOrTabletPackage(installed.packageName)) {
            safeMark = PrefsStore.getInstance().getMark(installed.packageName);
        } else {
            if (installed.applicationInfo != null) {
                if (installed.applicationInfo.metaData != null) {
                    safeMark = installed.applicationInfo.metaData.getString("com.garsadex.easyapp.version");
                }
            }
        }

        return safeMark;
    }

    @Override
    public String toString() {
        // Leaves out extra, safeState and enabled.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("id: ").append(appId);
        sb.append("type: ").append(type);
        sb.append(", ssoId: ").append(ssoId);
        sb.append(", mark: ").append(mark);
        sb.append(", time: ").append(time);
        sb.append(", name: ").append(name);
        sb.append(", packageName: ").append(packageName);
        sb.append(", size: ").append(size);
        sb.append(", version: ").append(version);
        sb.append(", desc: ").append(desc);
        sb.append(", md5: ").append(md5);
        sb.append(", homeUrl: ").append(homeUrl);
        sb.append(", distributeSettings: ").append(distributeSettings);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(appId);
        dest.writeInt(type);
        dest.writeString(ssoId);
        dest.writeString(mark);
        dest.writeLong(time);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(size);
        dest.writeString(version);
        dest.writeString(desc);
        dest.writeInt(distributeSettings);
        dest.writeInt(safeState);
        dest.writeString(extra);
        dest.writeString(md5);
        dest.writeString(homeUrl);
        dest.writeInt(enabled ? 1 : 0);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel.
     */
    public static final Creator<StoreAppInfo> CREATOR = new AppInfoCreator();
}
