package com.garsadex.vpn.client.service.appstore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.cache.VpnConfigLoader;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app store's list client and the package checks around it.
 *
 * The list is fetched from the gateway (global_host) like the other per-user lists, at
 * APP_LIST_PATH, and is cached in PrefsStore as text. It is a JSON object of the same shape as the
 * MDM push plist that AppReporter.parseAppList reads: "AppStoreUrl" and "PushApplist", an array of
 * objects with AppId, AppType, SsoId, AppName, AppMark, PkgName, Version, Size, Note, Time,
 * DistributeSettings, AppMd5 and WatermarkEnable.
 *
 * A secure app is a package built for the store: its manifest carries the meta-data
 * "com.garsadex.easyapp.version" (the mark that StoreAppInfo compares).
 */
public class AppInfoUtils {

    private static final String TAG = "AppInfoUtils";

    static final String APP_LIST_PATH = "/por/applist.csp?type=cs";

    static final String SAFE_MARK_KEY = "com.garsadex.easyapp.version";

    private AppInfoUtils() {
    }

    // ------------------------------------------------------------------ list

    /**
     * Requests the app list text from the gateway. Returns null when the request fails.
     */
    public static String fetchAppListJson() {
        Object result = VpnConfigLoader.getInstance().requestWithParams(APP_LIST_PATH,
                new HashMap<String, String>());
        if (result == null) {
            Log.logError(TAG, "fetch app list failed");
            return null;
        }
        return result.toString();
    }

    /**
     * Fetches and parses the list. A list that parses is also cached in PrefsStore. Returns null
     * when the fetch or the parse fails.
     */
    public static List<StoreAppInfo> fetchAppList() {
        String json = fetchAppListJson();
        List<StoreAppInfo> apps = parseAppListJson(json);
        if (apps != null) {
            PrefsStore.getInstance().setVpnAppList(json);
        }
        return apps;
    }

    /**
     * Parses the list text. Returns null for empty or malformed text.
     */
    public static List<StoreAppInfo> parseAppListJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            String url = root.optString("AppStoreUrl", "");
            JSONArray items = root.optJSONArray("PushApplist");
            List<StoreAppInfo> apps = new ArrayList<StoreAppInfo>();
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    apps.add(parseItem(items.getJSONObject(i), url));
                }
            }
            return apps;
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "parse app list failed", e);
            return null;
        }
    }

    private static StoreAppInfo parseItem(JSONObject value, String url) throws Exception {
        StoreAppInfo item = new StoreAppInfo();
        item.appId = String.valueOf(value.optInt("AppId"));
        item.type = value.optInt("AppType", 0);
        item.ssoId = Integer.toString(value.optInt("SsoId"));
        item.name = value.optString("AppName");
        // The same "mark_" prefix as the pushed list.
        item.mark = String.format(Locale.getDefault(), "%s%s", "mark_", value.optString("AppMark"));
        item.packageName = value.optString("PkgName");
        item.version = value.optString("Version");
        item.size = value.optString("Size");
        item.desc = value.optString("Note");
        item.time = Long.parseLong(value.optString("Time", "0"));
        item.distributeSettings = value.optInt("DistributeSettings");
        item.extra = url;
        item.md5 = value.optString("AppMd5");
        item.enabled = value.optInt("WatermarkEnable", 0) != 0;
        // A web (H5, type 1) app is opened at its home page in the secure browser.
        item.homeUrl = value.optString("HomeUrl");
        // The list is sorted by safeState as soon as it is parsed, so the state on this device is
        // taken here: not installed, installed (same mark), update (other mark) or must uninstall.
        item.checkInstallState();
        return item;
    }

    /**
     * Fetches the list again and, when it parses, caches it and hands it to the list manager.
     */
    public static void syncAppList() {
        String json = fetchAppListJson();
        if (parseAppListJson(json) != null) {
            PrefsStore.getInstance().setVpnAppList(json);
            AppServiceHub.getInstance().getAppList().applyAppListJson(json);
        }
    }

    /**
     * Hands the cached list to the list manager, so the store shows what was just stored. The
     * store host is taken from the gateway first, since the icon and package URLs of the list are
     * built on it.
     */
    public static void refreshAppInfo() {
        updateAppStoreHost();
        Object json = PrefsStore.getInstance().getVpnAppList();
        if (json != null && !TextUtils.isEmpty(json.toString())) {
            AppServiceHub.getInstance().getAppList().applyAppListJson(json.toString());
        }
    }

    /**
     * Points the store's icon and package URLs at the current gateway.
     */
    public static void updateAppStoreHost() {
        AppServiceHub.getInstance().syncAppStoreHost();
    }

    /**
     * Downloads url into the file at path. Returns false when nothing came back or the file could
     * not be written.
     */
    public static boolean downloadFile(String url, String path) {
        byte[] data = new HttpConnect().requestBytesDefault(url, null, "GET");
        if (data == null || data.length == 0) {
            Log.logError(TAG, "download failed: " + url);
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.logErrorThrowable(TAG, "write failed: " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Nothing more to do.
                }
            }
        }
    }

    // -------------------------------------------------------------- packages

    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(PackageManager pm, String packageName) {
        return isPackageInstalled(pm, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isPackageInstalled(context.getPackageManager(), packageName);
    }

    public static boolean isInstalledOnDevice(Context context, String packageName) {
        return isPackageInstalled(context.getPackageManager(), packageName);
    }

    /**
     * A package built for the store carries the safe mark in its manifest meta-data.
     */
    public static boolean isSecureApp(ApplicationInfo info) {
        return info != null && info.metaData != null
                && !TextUtils.isEmpty(info.metaData.getString(SAFE_MARK_KEY));
    }

    /**
     * A package that is disabled on the device.
     */
    public static boolean isHiddenApp(ApplicationInfo info) {
        return info != null && !info.enabled;
    }

    /**
     * An installed store package that may stay on the device: it is not disabled.
     */
    public static boolean isValidApplication(ApplicationInfo info) {
        return info != null && info.enabled;
    }

    /**
     * A caller that may use the client's services: the phone/tablet client or a secure app.
     */
    public static boolean isTrustedApp(PackageManager pm, String packageName) {
        if (EMMUtils.isPhoneOrTabletPackage(packageName)) {
            return isPackageInstalled(pm, packageName);
        }
        return isSecureApp(getApplicationInfo(pm, packageName));
    }

    /**
     * An installed secure app whose traffic the tunnel carries: the tunnel restarts when one is
     * newly installed so that it is included.
     */
    public static boolean isVpnApp(PackageManager pm, String packageName) {
        return isSecureApp(getApplicationInfo(pm, packageName));
    }

    /**
     * Looks up an installed package: not installed, not secure, secure, or secure and in the
     * store list under ssoId.
     */
    public static AppQueryResult queryAppInfo(PackageManager pm, String packageName, String ssoId) {
        ApplicationInfo info = getApplicationInfo(pm, packageName);
        if (info == null) {
            return new AppQueryResult(packageName, AppQueryResult.NOT_INSTALLED, null);
        }
        if (!isSecureApp(info)) {
            return new AppQueryResult(packageName, AppQueryResult.NOT_SECURE, null);
        }
        AppEntry entry = TextUtils.isEmpty(ssoId) ? null
                : AppServiceHub.getInstance().getAppList().getAppBySsoId(ssoId);
        if (entry != null && packageName.equals(entry.appInfo.packageName)) {
            return new AppQueryResult(packageName, 1, entry.appInfo);
        }
        return new AppQueryResult(packageName, 0, null);
    }

    private static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
