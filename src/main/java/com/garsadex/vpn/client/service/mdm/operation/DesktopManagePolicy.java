/*
 * A singleton policy that splits installed apps into two desktop regions by setting each package's
 * state through AppHidenPolicy. applyConfig reads the separation switch, the app whitelist, the
 * system-app blacklist and the desktop setting from a plist. It stores the lists through
 * DualDomainAppManager, publishes the blacklist as AppRules to AppAccessProvider, and then applies
 * the chosen mode to every installed package. attach must run first, because init fills in the
 * package manager, provider, app context and list manager that most methods use. After that, a
 * package receiver applies the policy to newly added or changed packages. Weakly held listeners
 * are told when a mode switch finishes or is refused.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.vpn.client.provider.AppAccessProvider;
import com.garsadex.vpn.client.provider.AppRule;
import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DesktopManagePolicy extends DevicePolicyOperation {
    /**
     * These lists are cached copies loaded lazily from DualDomainAppManager and stay null until
     * first read. Writing new lists through the update methods does not refresh the allowed or
     * blacklist caches; only the matching load method does.
     */
    private List<String> allowedApps;
    private List<String> systemBlackList;
    private List<String> excludedApps;
    private static DesktopManagePolicy instance = new DesktopManagePolicy();
    /**
     * desktopMode is the region currently applied, 1 or 2, and starts at 1. settingMode holds
     * DesktopSettings: 1 or 2 fixes a single region, and only 3 lets setDesktopMode switch
     * regions.
     */
    private int desktopMode = 1;
    private int settingMode = 0;
    /**
     * Entries whose listener has been garbage-collected are skipped by notifyListeners but are
     * left in the list.
     */
    private List<WeakReference<DesktopModeListener>> listeners;
    private boolean separationEnabled;
    private PackageChangeReceiver2 packageReceiver = null;
    private DevicePolicyManager devicePolicyManager = null;
    private ComponentName adminComponent = null;
    private DualDomainAppManager dualDomainAppManager = null;
    private PackageManager packageManager = null;
    private AppAccessProvider settingsProvider = null;
    private Context appContext = null;
    /**
     * This flag makes init run its setup only once per process.
     */
    private boolean initialized = false;

    private DesktopManagePolicy() {
        this.allowedApps = null;
        this.systemBlackList = null;
        this.excludedApps = null;
        this.separationEnabled = false;

        this.listeners = new ArrayList();
    }

    public static DesktopManagePolicy getInstance() {
        return instance;
    }

    @Override
    public void attach(Context context, DesktopModeCallback desktopCallback) {
        // init must run before registerPackageReceiver, because registration uses the appContext
        // that init sets.
        super.attach(context, desktopCallback);

        init(context);
        registerPackageReceiver();
    }

    @Override
    public synchronized boolean applyConfig(PlistDict dsc, boolean forced) {
        boolean ret = true;
        this.separationEnabled = (NsUtils.getInt(dsc, "EnableSeparation") != 0);
        if (!this.separationEnabled) {
            // With separation off, AppHidenPolicy gets flag 8, the mode is reset to 1 and the
            // rules are cleared, and the call returns true without reading the other keys.
            AppHidenPolicy.getInstance().enableFlag(8L);
            clearPolicy();

            Log.logInfo("DesktopManagePolicy",
                    "Disable dual region application policy.");
            return ret;
        }

        // readAppWhiteList and readSysAppBlackList never return null, so both null checks pass. A
        // missing key still writes an empty list.
        List<String> access_app_list = readAppWhiteList(dsc);

        if (access_app_list != null) {
            updateAccessList(access_app_list);
        }

        List<String> list = readSysAppBlackList(dsc);
        if (list != null)
            updateSysBlackList(list);
        else {
            Log.logDebug("DesktopManagePolicy", "SystemAppBlackList is null");
        }
        // The blacklist is published as rules even when it is empty, which replaces any earlier
        // rules with an empty set.
        updateAppRules(list);

        // Example: DesktopSettings 2 sets desktopMode to 2, enables flag 4 and applies mode 2 to
        // every package. A value of 3 keeps the previous desktopMode (initially 1) and enables
        // flag 2. Any other value returns false, but the lists and rules above have already been
        // stored by then.
        this.settingMode = NsUtils.getInt(dsc, "DesktopSettings");
        switch (this.settingMode) {
        case 1:
        case 2:
            this.desktopMode = this.settingMode;
            AppHidenPolicy.getInstance().enableFlag(4L);
            applyMode(this.desktopMode);
            break;
        case 3:
            AppHidenPolicy.getInstance().enableFlag(2L);
            applyMode(this.desktopMode);

            break;
        default:
            Log.logError("DesktopManagePolicy",
                    "Illegal Desktop setting!Update DesktopManagePolicy fail!");
            ret = false;
        }

        return ret;
    }

    /**
     * A null list is ignored, and the method returns true in every case.
     */
    public synchronized boolean updateExcludeApps(List<String> exclude_app_list) {
        if (exclude_app_list != null) {
            updateExcludeList(exclude_app_list);
        }

        return true;
    }

    /**
     * Acts only when separation is on and settingMode is 3. It looks the package up, including
     * uninstalled entries, and applies the current desktopMode to it. The two-argument setAppState
     * call with 0 runs afterwards even if the lookup failed, and the method then returns true.
     */
    private synchronized boolean onPackageAdded(String packageName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(packageName)) {
            Log.logDebug("DesktopManagePolicy",
                    "onPackageAddPolicy packagename is " + packageName);
            if ((this.separationEnabled)
                    && (3 == this.settingMode)) {
                try {
                    PackageInfo packageInfo = this.packageManager
                            .getPackageInfo(packageName,
                                    PackageManager.GET_UNINSTALLED_PACKAGES
                                            | PackageManager.GET_META_DATA);
                    applyAppPolicy(packageInfo.applicationInfo,
                            this.desktopMode);
                } catch (PackageManager.NameNotFoundException nex) {
                    Log.logError("DesktopManagePolicy", "try add dual policy error: "
                            + packageName
                            + " "
                            + nex.getMessage());
                }
                AppHidenPolicy.getInstance().setAppState(packageName, 0);
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        // initialized stays true after stop, so a later attach skips init but registers the
        // package receiver again.
        super.stop();
        clearPolicy();
        unregisterPackageReceiver();
        this.separationEnabled = false;
    }

    /**
     * Only the first call does any work. Later calls keep the objects built from the first
     * context, and the result is returned for chaining.
     */
    public DesktopManagePolicy init(Context context) {
        if (this.initialized) {
            Log.logInfo("DesktopManagePolicy",
                    "desktop app manager is already init, noting to do.");
        } else {
            this.settingsProvider = AppAccessProvider.getInstance();
            this.appContext = context.getApplicationContext();
            this.packageManager = context.getPackageManager();
            this.dualDomainAppManager = new DualDomainAppManager(context);
            this.devicePolicyManager = ((DevicePolicyManager) context
                    .getSystemService("device_policy"));
            this.adminComponent = AdminReceiver
                    .getComponentName(context.getApplicationContext());
            this.initialized = true;

        }
        return this;
    }

    /**
     * Every refusal path notifies listeners at once with state 0. The success path notifies only
     * after the scheduled AppHidenPolicy task finishes.
     */
    public synchronized void setDesktopMode(int newMode) {
        if (!isInitialized()) {
            Log.logWarn("DesktopManagePolicy",
                    "enableApp disableApp applist failed, because you forget init.");
            notifyListeners(newMode, 0);

            return;
        }

        if ((newMode != 2)
                && (newMode != 1)) {
            Log.logError("DesktopManagePolicy", "Illegal desktop mode!");
            notifyListeners(newMode, 0);
            return;
        }

        // desktopMode is set before the setting check and then overwritten with settingMode when
        // that is not 3. Example: with settingMode 1, a request for 2 leaves desktopMode at 1, and
        // listeners receive (2, 0).
        this.desktopMode = newMode;

        if (3 != this.settingMode) {
            this.desktopMode = this.settingMode;
            Log.logInfo("DesktopManagePolicy",
                    "Destop mode is single, no need app hiden process.");

            notifyListeners(newMode, 0);

            return;
        }

        if (!this.separationEnabled) {
            Log.logInfo("DesktopManagePolicy",
                    "Double regions policy is not enable.");
            notifyListeners(newMode, 0);
            return;
        }

        scheduleModeApply(this.desktopMode);
    }

    public void addListener(DesktopModeListener desktopModeListener) {
        this.listeners.add(new WeakReference<DesktopModeListener>(
                desktopModeListener));
    }

    /**
     * Entries are matched by identity against the referenced listener. Passing null therefore
     * removes the entries whose listeners have been collected.
     */
    public void removeListener(DesktopModeListener desktopModeListener) {
        Iterator<WeakReference<DesktopModeListener>> iterator = this.listeners
                .iterator();
        while (iterator.hasNext()) {
            DesktopModeListener listener = iterator.next().get();
            if (listener == desktopModeListener)
                iterator.remove();
        }
    }

    private void registerPackageReceiver() {
        if (this.packageReceiver == null) {
            this.packageReceiver = new PackageChangeReceiver2();
        }
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a "package:" data URI, so the filter needs this scheme or it
        // would match none of them.
        filter.addDataScheme("package");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.setPriority(2147483647);

        this.appContext.registerReceiver(this.packageReceiver, filter);
        Log.logInfo("DesktopManagePolicy",
                "register package install receiver success.");
    }

    private void unregisterPackageReceiver() {
        if (this.packageReceiver != null) {
            // Unregistering only happens when a receiver is held. Clearing the field lets a later
            // attach create and register a fresh one.
            this.appContext.unregisterReceiver(this.packageReceiver);
            this.packageReceiver = null;
        }
        Log.logInfo("DesktopManagePolicy",
                "unregister package install receiver success.");
    }

    private List<String> readAppWhiteList(PlistDict dsc) {
        List<String> access_app_list = new ArrayList<String>();

        PlistArray arr = NsUtils.getArray(dsc, "AppWhiteList");
        if (arr != null) {
            Object[] objs = ((PlistArray) arr).getValues();
            if (objs != null) {
                for (int i = 0; i < objs.length; i++) {
                    // Each value is turned into text by string concatenation, so a null entry
                    // becomes the text "null".
                    access_app_list.add(objs[i] + "");
                }
            }
        }
        return access_app_list;
    }

    private List<String> readSysAppBlackList(PlistDict dsc) {
        List<String> list = new ArrayList<String>();
        PlistArray SysAppBlackList = NsUtils.getArray(dsc, "SysAppBlackList");
        if (SysAppBlackList != null) {
            Object[] objs = ((PlistArray) SysAppBlackList).getValues();
            if (objs != null) {
                for (int i = 0; i < objs.length; i++) {
                    list.add(objs[i] + "");
                    Log.logDebug("DesktopManagePolicy", "SystemAppBlackList:"
                            + objs[i]);
                }
            }
        }
        return list;
    }

    private void clearPolicy() {
        AppHidenPolicy.getInstance().setMode(1);
        // This step clears the rules with null, while updateAppRules always publishes a list,
        // possibly an empty one.
        this.settingsProvider.setAppRules(null);
    }

    /**
     * The app rules of the install check and the app list: a blacklisted app may not be installed.
     */
    private void updateAppRules(List<String> blackList) {
        List<AppRule> rules = new ArrayList<AppRule>();
        // blackList must not be null. applyConfig always passes a list, because
        // readSysAppBlackList returns an empty list when the key is missing.
        for (String app : blackList) {
            rules.add(new AppRule(app, true));
        }
        this.settingsProvider.setAppRules(rules);
    }

    private void applyMode(int mode) {
        applyDualDomainMode(mode);
    }

    private void scheduleModeApply(final int mode) {
        // The mode is applied synchronously first. The AppHidenPolicy task scheduled next is what
        // triggers the listener notification when it finishes.
        applyMode(mode);

        AppHidenPolicy.getInstance().scheduleTask(new HidenTaskCallback() {

            @Override
            public void onFinished() {
                getInstance().notifyListeners(mode, 0);
            }
        }, 1, 1L);
    }

    private void updateSysBlackList(List<String> list) {
        if (!isInitialized()) {
            Log.logWarn("DesktopManagePolicy",
                    "update system black applist failed.");
        } else {
            this.dualDomainAppManager.updateBlackAppList(list);
        }
    }

    private void updateAccessList(List<String> allow_app_list) {
        if (!isInitialized()) {
            Log.logWarn("DesktopManagePolicy", "update access applist failed.");
        } else {
            this.dualDomainAppManager.updateWhiteAppList(allow_app_list);
        }
    }

    private void updateExcludeList(List<String> exclude_app_list) {
        if (!isInitialized()) {
            Log.logWarn("DesktopManagePolicy", "update access applist failed.");
        } else {
            Log.logInfo("DesktopManagePolicy", "update exclude applist");
            // After the exclude list is stored, it is read back as type 0, which also refreshes
            // the excludedApps cache, and the result is handed to AppHidenPolicy.
            this.dualDomainAppManager.updateSystemAppList(exclude_app_list);

            AppHidenPolicy.getInstance().setExcludeApps(loadExcludeList());
        }
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        // packageManager is only set by init, so this must not be called before attach.
        return PackageManagerInvoker.getInstalledPackagesSafe(
                packageManager, flags);
    }

    public List<String> loadAccessList() {
        this.allowedApps = this.dualDomainAppManager
                .getAppList(1);

        return this.allowedApps;
    }

    public List<String> loadSysBlackList() {
        this.systemBlackList = this.dualDomainAppManager
                .getAppList(2);

        return this.systemBlackList;
    }

    public List<String> loadExcludeList() {
        this.excludedApps = this.dualDomainAppManager
                .getAppList(0);

        return this.excludedApps;
    }

    private boolean isInitialized() {
        return (this.appContext != null) && (this.initialized);
    }

    private void notifyListeners(int newMode, int state) {
        for (Iterator<WeakReference<DesktopModeListener>> iterator = this.listeners
                .iterator(); iterator.hasNext();) {
            DesktopModeListener listener = (DesktopModeListener) iterator
                    .next().get();
            if (listener != null) {
                listener.onAppStateChanged(newMode, state);
            }
        }
    }

    /**
     * Matches case-insensitively by a linear scan of the cached whitelist, which is loaded on the
     * first call. Example: "Com.Example.App" matches a stored "com.example.app". pkgName must not
     * be null.
     */
    public boolean isAccessApp(String pkgName) {
        boolean res = false;
        if (this.allowedApps == null) {
            this.allowedApps = loadAccessList();
        }
        if (this.allowedApps != null) {
            String pkgLower = pkgName.toLowerCase();

            int i = 0;
            int loop = this.allowedApps.size();
            while (i < loop) {
                if (TextUtils.equals(((String) this.allowedApps.get(i))
                        .toLowerCase(), pkgLower)) {
                    res = true;
                    break;
                }
                i++;
            }
        }
        return res;
    }

    public boolean isSystemApp(ApplicationInfo appInfo) {
        String pkgName = appInfo.packageName;

        // Only FLAG_SYSTEM is tested, so an updated system app still counts as a system app.
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public boolean isSystemBlackApp(ApplicationInfo appInfo) {
        boolean res = false;

        // Non-system apps are never treated as blacklisted, even if their names appear in the
        // list.
        if (!isSystemApp(appInfo)) {
            return res;
        }
        if (this.systemBlackList == null) {
            this.systemBlackList = loadSysBlackList();
        }
        if (this.systemBlackList != null) {
            String pkgName = appInfo.packageName;
            String pkgLower = pkgName.toLowerCase();

            int i = 0;
            int loop = this.systemBlackList.size();
            while (i < loop) {
                if (TextUtils.equals(((String) this.systemBlackList.get(i))
                        .toLowerCase(), pkgLower)) {
                    res = true;
                    break;
                }
                i++;
            }
        } else {
            Log.logDebug("DesktopManagePolicy", "SystemAppBlackList is null!");
        }

        return res;
    }

    public void applyDualDomainMode(int mode) {
        // The package list is fetched before the mode check. Mode 0 returns after logging, and any
        // mode other than 1 or 2 loops over every package without changing anything.
        List<PackageInfo> pkgs = getInstance().getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES
                        | PackageManager.GET_META_DATA);

        Log.logDebug("DesktopManagePolicy",
                "set dual domain app policy to mode : " + mode);

        if (mode == 0) {
            return;
        }

        for (int i = 0; i < pkgs.size(); i++) {
            PackageInfo pkgInfo = (PackageInfo) pkgs.get(i);
            applyAppPolicy(pkgInfo.applicationInfo, mode);
        }
    }

    public void applyAppPolicy(ApplicationInfo appInfo, int mode) {
        String pkgName = appInfo.packageName;
        DesktopManagePolicy policyCenter = getInstance();

        // The branch order decides the state. In mode 2, a blacklisted system app gets 1 even if
        // it is a secure app. Secure apps, other system apps and whitelisted apps get 2, and the
        // rest get 1. In mode 1, whitelisted apps get 2, other secure apps get 1, and the rest get
        // 2. Example: a user app that is secure but not whitelisted gets 2 in mode 2 and 1 in mode
        // 1.
        if (mode == 2) {
            if (policyCenter.isSystemBlackApp(appInfo)) {
                Log.logDebug("DesktopManagePolicy", pkgName
                        + " isSystemBlackApp,Disable");
                AppHidenPolicy.getInstance()
                        .setAppState(pkgName, 1, 1);
            } else if (AppInfoUtils.isSecureApp(appInfo)) {
                Log.logDebug("DesktopManagePolicy", pkgName
                        + " isSecureApp, Enable");
                AppHidenPolicy.getInstance()
                        .setAppState(pkgName, 2, 1);
            } else if (policyCenter.isSystemApp(appInfo)) {
                Log.logDebug("DesktopManagePolicy", pkgName
                        + " isSystemApp, Enable");
                AppHidenPolicy.getInstance()
                        .setAppState(pkgName, 2, 1);
            } else if (policyCenter.isAccessApp(pkgName)) {
                Log.logDebug("DesktopManagePolicy", pkgName
                        + " isMutualWhiteApp, Enable");
                AppHidenPolicy.getInstance()
                        .setAppState(pkgName, 2, 1);
            } else {
                Log.logDebug("DesktopManagePolicy", pkgName
                        + " other forbidden, Disable");
                AppHidenPolicy.getInstance()
                        .setAppState(pkgName, 1, 1);
            }
        } else if (mode == 1) {
            if (policyCenter.isAccessApp(pkgName)) {
                Log.logDebug("DesktopManagePolicy", pkgName
                        + " isMutualWhiteApp, Enable");
                AppHidenPolicy.getInstance()
                        .setAppState(pkgName, 2, 1);
            } else if (AppInfoUtils.isSecureApp(appInfo)) {
                Log.logDebug("DesktopManagePolicy", pkgName
                        + " isSecureApp, Enable");
                AppHidenPolicy.getInstance()
                        .setAppState(pkgName, 1, 1);
            } else {
                Log.logDebug("DesktopManagePolicy", pkgName
                        + " other forbidden, Enable");
                AppHidenPolicy.getInstance()
                        .setAppState(pkgName, 2, 1);
            }
        }
    }

    private class PackageChangeReceiver2 extends BroadcastReceiver {
        private PackageChangeReceiver2() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            String packageName = null;
            if (uri != null) {
                // For a URI such as "package:com.example.app", the scheme-specific part is the
                // bare package name.
                packageName = uri.getSchemeSpecificPart();
            }

            // ADDED is always forwarded, and onPackageAdded ignores an empty name. CHANGED is
            // forwarded only for non-whitelisted packages while settingMode is 3. onPackageAdded
            // is synchronized, so the receiver waits while applyConfig or setDesktopMode holds the
            // lock.
            if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                DesktopManagePolicy.this.onPackageAdded(packageName);
                Log.logInfo("DesktopManagePolicy", "package added, name: "
                        + packageName);
            } else if ("android.intent.action.PACKAGE_CHANGED".equals(action)) {
                if ((packageName != null)
                        && (3 == DesktopManagePolicy.this.settingMode)
                        && (!DesktopManagePolicy.this
                                .isAccessApp(packageName))) {
                    DesktopManagePolicy.this.onPackageAdded(packageName);
                }
            }
        }
    }
}
