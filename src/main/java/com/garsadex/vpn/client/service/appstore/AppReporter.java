/*
 * Builds report_apps status messages for installed and uninstalled packages, sends them through
 * MdmNetworkManager and broadcasts per-package results. For installed apps it first collects
 * sizes: each package gets a reflective getPackageSizeInfo call with a PackageSizeObserver, which
 * fills appsByPkg and opens condition once pendingCount reaches appCount. The calling thread
 * blocks on that condition for up to ten seconds before sending. parseAppList turns a pushed plist
 * dictionary into StoreAppInfo objects.
 */
package com.garsadex.vpn.client.service.appstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.MdmMessageFactory;
import com.garsadex.vpn.client.service.mdm.MdmNetworkManager;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistString;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AppReporter {
    /**
     * Number of size callbacks received, successful or not.
     */
    AtomicInteger pendingCount = new AtomicInteger();
    ConditionVariable condition = new ConditionVariable(false);
    /**
     * Expected callback count; -1 until reportInstalledApps sets it.
     */
    int appCount = -1;
    /**
     * Report items keyed by package name; a repeated package keeps only its last item.
     */
    HashMap<String, AppReportItem> appsByPkg = new HashMap<>(1);

    public void reportInstalledApps(List<StoreAppInfo> apps) {
        // Each app issues one size request, so the callback count can still reach this value when
        // packages repeat.
        appCount = apps.size();
        for (int i = 0; i < appCount; i++) {
            StoreAppInfo app = apps.get(i);
            AppReportItem item = new AppReportItem(this);
            item.name = app.name;
            item.identifier = app.packageName;
            item.version = app.version;
            // Strips the five-character mark_ prefix that parseAppItems adds: mark_abc becomes
            // abc, while a null, empty or bare-prefix mark becomes empty.
            final int n = "mark_".length();
            if (TextUtils.isEmpty(app.mark) || app.mark.length() <= n) {
                item.mark = "";
            } else {
                item.mark = app.mark.substring(n);
            }
            item.status = 0;
            appsByPkg.put(app.packageName, item);

            requestPackageSize(SFApplication.getContext(), app.packageName);
        }

        // Waits at most 10000 ms. False means some callbacks never came, for example after a
        // failed reflective call or for an empty list; the report is sent anyway, with zero sizes
        // for those packages.
        boolean ret = condition.block(10000);
        Log.logDebug("AppStore-PushAndReport", "Condition opened ret:" + ret);

        sendInstalledReport();
    }

    private void sendInstalledReport() {
        PlistDict message = MdmMessageFactory.createStatusReport("", "Acknowledged");
        message.put("request_type", "report_apps");

        // Entry order follows HashMap iteration, not the order of the input list.
        PlistDict[] dicts = new PlistDict[appsByPkg.size()];

        int i = 0;
        for (Map.Entry<String, AppReportItem> entry : appsByPkg.entrySet()) {
            dicts[i] = new PlistDict();
            PlistDict dict = dicts[i];
            AppReportItem item = entry.getValue();
            dict.put("Name", item.name);
            dict.put("Identifier", item.identifier);
            dict.put("Version", item.version);
            dict.put("BundleSize", item.codeSize);
            dict.put("DynamicSize", item.dataAndCacheSize);
            dict.put("AppMark", item.mark);
            dict.put("Status", item.status);

            i++;
        }

        message.put("install_apps", new PlistArray(dicts));
        Log.logDebug("AppStore-PushAndReport", "Report apps : " + message.toXml());

        byte[] data = NsUtils.toBytes(message);
        byte[] reply = MdmNetworkManager.getInstance().sendRequest(data);

        List<ReportItem> results = new ArrayList<>();
        // Only a null reply counts as failure; any reply content marks every package as reported.
        if (reply == null) {
            Log.logError("AppStore-PushAndReport", "Report installed app fail. Response is null.");
            for (String id : appsByPkg.keySet()) {
                results.add(new ReportItem(1, id, false));
            }
        } else {
            Log.logInfo("AppStore-PushAndReport", "Report installed app success.");
            for (String id : appsByPkg.keySet()) {
                results.add(new ReportItem(1, id, true));
            }
        }
        // The broadcast carries ReportItem results built with 1 here and with 0 in uninstall
        // reports.
        Intent intent = new Intent("com.garsadex.action.ACTION_NEW_REPORT_RESULT");
        intent.putParcelableArrayListExtra("com.garsadex.key.KEY_REPORT_RESULT", (ArrayList) results);
        SFApplication.getContext().sendBroadcast(intent);
    }

    public void reportUninstalledApps(List<String> apps) {
        // A null list sends and broadcasts nothing; an empty list still sends a message with an
        // empty uninstall_apps array.
        if (apps == null) return;

        int len = apps.size();
        PlistDict message = MdmMessageFactory.createStatusReport("", "Acknowledged");
        message.put("request_type", "report_apps");

        PlistDict[] dicts = new PlistDict[len];

        int i = 0;
        // Only the package identifier is reported for removed apps.
        for (String id : apps) {
            dicts[i] = new PlistDict();
            PlistDict dict = dicts[i++];
            dict.put("Identifier", id);
        }

        message.put("uninstall_apps", new PlistArray(dicts));
        Log.logDebug("AppStore-PushAndReport", "Report uninstalled apps: " + message.toXml());

        byte[] data = NsUtils.toBytes(message);
        byte[] reply = MdmNetworkManager.getInstance().sendRequest(data);

        List<ReportItem> results = new ArrayList<>();
        if (reply == null) {
            Log.logError("AppStore-PushAndReport", "Report uninstalled app fail. Response is null.");
            // Results keep the input order, unlike the installed report.
            for (i = 0; i < len; i++) {
                results.add(new ReportItem(0, apps.get(i), false));
            }
        } else {
            Log.logInfo("AppStore-PushAndReport", "Report uninstalled app success.");
            for (i = 0; i < len; i++) {
                results.add(new ReportItem(0, apps.get(i), true));
            }
        }
        Intent intent = new Intent("com.garsadex.action.ACTION_NEW_REPORT_RESULT");
        intent.putParcelableArrayListExtra("com.garsadex.key.KEY_REPORT_RESULT", (ArrayList) results);
        SFApplication.getContext().sendBroadcast(intent);
    }

    private void requestPackageSize(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Looked up by reflection on the runtime PackageManager class. Any failure, such as a
            // missing method, is logged and produces no callback, which leaves the wait to time
            // out.
            Method getSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getSizeInfo.invoke(pm, packageName, new PackageSizeObserver(this));
        } catch (Exception e) {
            Log.logErrorThrowable("AppStore-PushAndReport", "Get app size info fail.", e);
        }
    }

    public static List<StoreAppInfo> parseAppList(PlistDict list) {
        // Returns null for a null dictionary; every parsed app gets the AppStoreUrl value as its
        // extra.
        if (list == null) return null;
        final String url = ((PlistString) list.get("AppStoreUrl",
                new ConfigItem[]{(PlistString) PlistString.valueOf("")})).getValue();
        PlistArray apps = (PlistArray) list.get("PushApplist", new ConfigItem[0]);
        List<StoreAppInfo> pushApplist = new ArrayList<>(parseAppItems(apps, url));
        return pushApplist;
    }

    private static List<StoreAppInfo> parseAppItems(PlistArray apps, String url) {
        List<StoreAppInfo> appList = new ArrayList<>();
        if (apps != null) {
            ConfigItem[] plistList = apps.getItems();
            for (int i = 0, len = plistList.length; i < len; i++) {
                // Every array item must be a dictionary; any other item throws ClassCastException.
                PlistDict value = (PlistDict) plistList[i];
                StoreAppInfo item = new StoreAppInfo();
                item.appId = String.valueOf(NsUtils.getInt(value, "AppId"));
                item.type = NsUtils.getInt(value, "AppType", 0);
                item.ssoId = Integer.toString(NsUtils.getInt(value, "SsoId"));
                item.name = NsUtils.getString(value, "AppName");
                // Adds the mark_ prefix, so AppMark abc becomes mark_abc; reportInstalledApps
                // strips it again.
                item.mark = String.format(Locale.getDefault(), "%s%s",
                        "mark_", NsUtils.getString(value, "AppMark"));
                item.packageName = NsUtils.getString(value, "PkgName");
                item.version = NsUtils.getString(value, "Version");
                item.size = NsUtils.getString(value, "Size");
                item.desc = NsUtils.getString(value, "Note");
                // Long.parseLong throws NumberFormatException for text that is not a decimal long,
                // which aborts the whole parse.
                item.time = Long.parseLong(NsUtils.getString(value, "Time"));
                item.distributeSettings = NsUtils.getInt(value, "DistributeSettings");
                item.extra = url;
                item.md5 = NsUtils.getString(value, "AppMd5");
                // Any nonzero WatermarkEnable value sets enabled.
                item.enabled = (NsUtils.getInt(value, "WatermarkEnable", 0) != 0);
                appList.add(item);
            }
        }
        return appList;
    }
}
