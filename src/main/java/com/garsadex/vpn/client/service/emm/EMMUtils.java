/*
 * Static helpers for a device-management client. They derive a device identifier, ask
 * DevicePolicyManager whether this app is device owner and active admin, find, hide and pin home
 * launchers, and route APK installs to the app's own installer activity. They also switch manifest
 * components between two modes, share files through URIs and detect companion VPN client packages.
 * The class keeps no state; isByodVersion returns true and makes several policy methods return
 * before any policy call. getLauncherPackages feeds getDefaultLauncher and disableOtherLaunchers,
 * and setDefaultLauncher chains into setDefaultApkInstaller when a stored preference enables it.
 */
package com.garsadex.vpn.client.service.emm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.Launcher;
import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.phone.WelcomeActivity;
import com.garsadex.vpn.client.phone.WelcomeActivity_BYOD;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.packageinstaller.PackageInstallerActivity;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Holds no fields and every member is static, so callers use it without an instance.
 */
public class EMMUtils {

    /**
     * Hashes the telephony device ID, or the Wi-Fi MAC address when that is null, with MD5 into a
     * 32-character uppercase hex string; returns null when neither source yields a value or
     * hashing fails, so callers must handle null.
     */
    public static String getHardwareId(Context context) {
        String hardwareId = null;
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager is treated like a null device ID, sending control to the Wi-Fi
        // fallback.
        String deviceId = tm != null ? tm.getDeviceId() : null;

        if (deviceId == null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            deviceId = wm.getConnectionInfo().getMacAddress();
        }

        if (deviceId == null) {
            Log.logWarn("EMMUtils", "Can't get device's hardware Information.");
        } else {
            try {
                // MD5 yields 16 bytes and each becomes two hex digits below, hence the builder
                // capacity of 32.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] md5Info = digest.digest(deviceId.getBytes("UTF-8"));

                StringBuilder builder = new StringBuilder(32);
                for (byte b : md5Info) {
                    // %02X pads to two digits and formats negative bytes as unsigned, so byte 10
                    // gives "0A" and byte -1 gives "FF".
                    builder.append(String.format("%02X", b));
                }
                hardwareId = builder.toString();
            } catch (Exception e) {
                Log.logErrorThrowable("EMMUtils", "Can't generate device's hardware ID.", e);
            }
        }

        return hardwareId;
    }

    /**
     * Each of the length characters is a digit with probability one half, otherwise an ASCII
     * letter split evenly between upper and lower case; a length of zero or less returns an empty
     * string.
     */
    public static String generateRandomString(int length) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder("");

        for (int i = 0; i < length; i++) {
            if (random.nextBoolean()) {
                int baseValue = (random.nextBoolean() ? 65 : 97);   // uppercase or lowercase
                // Example: baseValue 97 with nextInt returning 3 appends 'd'; baseValue 65 with 25
                // appends 'Z'.
                builder.append((char) (baseValue + random.nextInt(26)));
            } else {
                // Appending the int writes its decimal text, a single digit from 0 to 9.
                builder.append(random.nextInt(10));
            }
        }

        return builder.toString();
    }

    /**
     * Looks the package up with flags 0, which fetches only basic info; a lookup failure is logged
     * and yields false, any found package yields true.
     */
    public static Boolean isAWorkInstalled(Context context) {

        Boolean isInstalled = true;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.garsadex.vpn.client.awork", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.logErrorThrowable("EMMUtils", "get package info error", e);
        }
        if (packageInfo == null) {
            isInstalled = false;
        }


        return isInstalled;
    }

    /**
     * Gives true only when a non-null context's package is device owner on API 21 or later; any
     * exception during the query is logged and becomes false. Because isByodVersion returns true,
     * this returns false before DevicePolicyManager is queried.
     */
    @TargetApi(21)
    public static boolean isDeviceOwner(Context c) {
        if (null == c) {
            Log.logWarn("EMMUtils", "context is null");
            return false;
        }
        if (EMMUtils.isByodVersion()) {
            return false;
        }
        try {
            // isDeviceOwnerApp exists from Lollipop on, so older devices fall through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DevicePolicyManager dpm = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (dpm.isDeviceOwnerApp(c.getPackageName())) {
                    Log.logInfoFormat("EMMUtils", "%s is device owner", c.getPackageName());
                    return true;
                }
                Log.logInfoFormat("EMMUtils", "%s is not device owner", c.getPackageName());
                return false;
            }
        } catch (Exception e) {
            Log.logErrorThrowable("EMMUtils", "judge device owner fail", e);
        }
        return false;
    }


    /**
     * Unlike the other ownership checks this has no null or API-level guard, so the context must
     * be non-null; the admin component comes from AdminReceiver.
     */
    public static boolean isAdminActive(Context c) {
        DevicePolicyManager dpm = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(AdminReceiver.getComponentName(c));
    }

    /**
     * get the package name of the first usable system launcher
     *
     * @param context The application's context.
     * @return the launcher package name, or null if none is found
     */
    public static String getDefaultLauncher(Context context) {

        if (context == null) {
            return null;
        }
        // Flag value 1 is ApplicationInfo.FLAG_SYSTEM, so only system launchers are candidates;
        // the list order follows the HashSet inside getLauncherPackages, not any user preference.
        List<String> launchers = getLauncherPackages(context, 1);
        if (launchers.isEmpty()) {
            return null;
        }

        String defaultLauncher = null;
        for (String lanuchName : launchers) {

            // getLauncherPackages adds the Samsung easy launcher on Samsung devices after its
            // filtering, so it is skipped here; if it is the only entry the result is null.
            if ("samsung".equals(Build.MANUFACTURER.toLowerCase())) {
                if ("com.sec.android.app.easylauncher".equals(lanuchName)) {
                    continue;
                }
            }
            // The Huawei startup guide answers the home intent too, but is excluded as a target.
            if ("com.huawei.hwstartupguide".equals(lanuchName)) {
                continue;
            }
            defaultLauncher = lanuchName;
            Log.logInfo("EMMUtils", "Go to default launcher -> " + defaultLauncher);
            break;
        }
        return defaultLauncher;
    }

    /**
     * Returns a bare home intent with no task flags; goToHome adds NEW_TASK and CLEAR_TOP for
     * starting it from any context.
     */
    public static Intent createHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application context held by SFApplication, so the answer
     * reflects the installed build rather than the caller; it logs on each call.
     */
    public static boolean isDebugVersion() {
        boolean result = false;

        Context context = SFApplication.getContext();
        // Bitwise test: any flags value with the debuggable bit set, whatever other bits it
        // carries, yields true.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            result = true;
            Log.logInfoFormat("EMMUtils", "%s is debug version", context.getPackageName());
        } else {
            Log.logInfoFormat("EMMUtils", "%s is release version", context.getPackageName());
        }

        return result;
    }

    public static String getAWorkDownloadUrl() {

        // The global host setting is tried first, then the twfid.realLine setting; both are cast
        // to String, so a non-String value under either key throws ClassCastException, and null is
        // returned when neither exists.
        String hostUrl = (String) SettingManager.getInstance().getGlobal("global_host");
        if (hostUrl == null) {
            hostUrl = (String) SettingManager.getInstance().lookupSetting("twfid.realLine");
            if (hostUrl == null) {
                Log.logWarn("EMMUtils", "host url is null");
                return null;
            }
        }

        // With isByodVersion returning true the std archive is chosen; for a host value H the
        // result is "H/com/aWorkStd.apk".
        return !isByodVersion()
                ? String.format("%s/com/%s", hostUrl, "aWork.apk")
                : String.format("%s/com/%s", hostUrl, "aWorkStd.apk");
    }

    /**
     * 设置安装器为默认的包安装器
     *
     * @param context
     */
    @TargetApi(21)
    public static void setDefaultApkInstaller(Context context) {

        // Returns quietly unless device owner, since addPersistentPreferredActivity is reserved to
        // a device or profile owner; with isByodVersion true this returns here.
        if (!isDeviceOwner(context)) return;

        try {

            // Both filters below point at this component, so APK opens and install requests go to
            // the app's own installer activity until the preference is cleared.
            ComponentName installer = new ComponentName(context, PackageInstallerActivity.class);
            Log.logDebug("EMMUtils", "set default apk installer");
            ComponentName me = AdminReceiver.getComponentName(context.getApplicationContext());
            DevicePolicyManager dpm = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

            // The first filter matches VIEW intents in the default category whose data has the APK
            // MIME type.
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("application/vnd.android.package-archive");
            dpm.addPersistentPreferredActivity(me, filter, installer);

            // The dedicated install action has no data type in its filter, so it needs its own
            // filter separate from the VIEW one.
            IntentFilter filter2 = new IntentFilter("android.intent.action.INSTALL_PACKAGE");
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            dpm.addPersistentPreferredActivity(me, filter2, installer);
        } catch (Exception e) {
            Log.logErrorThrowable("EMMUtils", "set default apk installer fail", e);
        }

    }

    /**
     * Null maps to an empty string instead of "null", so the result can be concatenated or
     * compared without a null check.
     */
    public static String safeToString(Object value) {
        String str = "";
        if (null != value) {
            str = value.toString();
        }
        return str;
    }

    /**
     * check aWork whether is DeviceOwner and its admin is active
     *
     * @param context to get DevicePolicyManager
     * @return true if it is DeviceOwner and admin is active
     */
    @TargetApi(21)
    public static boolean isDeviceOwnerAndAdminActive(@NonNull final Context context) {
        boolean flag = false;
        // Below API 21 the flag stays false. Unlike isDeviceOwner this skips the BYOD check and
        // catches nothing, so a DevicePolicyManager failure reaches the caller.
        if (Build.VERSION.SDK_INT >= 21) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            String pkg = context.getPackageName();
            boolean isDeviceOwner = dpm.isDeviceOwnerApp(pkg);
            boolean isActived = dpm.isAdminActive(AdminReceiver.getComponentName(context));
            Log.logInfo("EMMUtils", "isDeviceOwner: " + isDeviceOwner + " ,isActived: " + isActived);
            // Both queries run and are logged before being combined, so the log shows which
            // condition failed.
            flag = isDeviceOwner && isActived;
        }

        return flag;

    }


    /**
     * A non-Activity context yields null because an AlertDialog needs an activity window;
     * otherwise the dialog is built but not shown, leaving show() to the caller.
     */
    public static Dialog createNotDeviceOwnerDialog(final Context context) {
        AlertDialog alertDialog = null;
        if (!(context instanceof Activity)) {
            Log.logInfo("EMMUtils", "context is not instance of activity,so cannot show dialog,,return");
            return null;
        } else {
            // Back presses and outside taps cannot dismiss it, so the positive button with its
            // DeviceOwnerDialogListener is the way out.
            alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setCancelable(false)//not allow cancel
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(R.string.not_device_owner)
                    .setPositiveButton(R.string.ok, new DeviceOwnerDialogListener(context))
                    .create();
        }
        return alertDialog;
    }


    /**
     * Resolves the home intent to the activity the system would start and returns null when
     * nothing resolves.
     */
    public static ComponentName getDefaultLauncherComponent(@NonNull Context c) {
        PackageManager pm = c.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName defaultLauncher = null;
        if (resolveInfo != null) {
            String pkg = resolveInfo.activityInfo.packageName;
            String activityName = resolveInfo.activityInfo.name;
            // A name beginning with a dot is relative to its package, so package "a.b" with
            // ".Main" becomes "a.b.Main" for a full ComponentName.
            if (activityName.startsWith(".")) {
                activityName = pkg + activityName;
            }
            defaultLauncher = new ComponentName(pkg, activityName);
        }
        return defaultLauncher;
    }

    /**
     * Finds which activity would handle opening an APK, logging and returning null when none
     * resolves; setDefaultApkInstaller can redirect this to the app's own installer.
     */
    public static ComponentName getDefaultPackageInstaller(Context c) {
        PackageManager pm = c.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File f = new File("");
        // The data Uri is there so the intent carries the APK MIME type that installer filters
        // match on.
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName defaultInstaller = null;
        if (resolveInfo == null) {
            Log.logDebug("EMMUtils", "no default package installer");
        } else {
            String pkg = resolveInfo.activityInfo.packageName;
            String activityPath = resolveInfo.activityInfo.name;
            // Relative names are expanded the same way as in getDefaultLauncherComponent.
            if (activityPath.startsWith(".")) {
                activityPath = pkg + activityPath;
            }
            Log.logDebug("EMMUtils", "default package installer is " + activityPath);
            defaultInstaller = new ComponentName(pkg, activityPath);
        }

        return defaultInstaller;
    }

    /**
     * hide the other launcher apps through the device policy manager
     *
     * @param context
     * @return false if this app is not an active device owner
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean disableOtherLaunchers(@NonNull final Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName cn = AdminReceiver.getComponentName(context);
        String pkg = context.getPackageName();
        // The ownership check comes before any hiding because setApplicationHidden is permitted
        // only to an owning admin.
        if (!isDeviceOwnerAndAdminActive(context)) {
            Log.logWarnFormat("EMMUtils", "%s is not actived device owner", pkg);
            return false;
        }
        // Flag 0 matches every app, since any flags value ANDed with 0 equals 0, so system and
        // user launchers are both candidates; getLauncherPackages has already dropped this app and
        // the system host package.
        List<String> allLauncherPkgs = getLauncherPackages(context, 0);

        Log.logInfo("EMMUtils", "BEGIN disable other launchers");

        for (String launcherPkg : allLauncherPkgs) {
            // Each result is only logged; the method still returns true when some packages could
            // not be hidden.
            boolean suc = dpm.setApplicationHidden(cn, launcherPkg, true);
            Log.logInfo("EMMUtils", "disable " + launcherPkg + ", " + suc);
        }
        Log.logInfo("EMMUtils", "END disable other launchers");
        return true;
    }

    /**
     * get all launcher packages
     *
     * @param context  :context
     * @param sysAppFlag : application flags a launcher must have; 0 matches every app
     * @return
     */
    @NonNull
    public static List<String> getLauncherPackages(@NonNull final Context context, final int sysAppFlag) {
        // A set removes duplicates when one package offers several home activities.
        Set<String> launcherPkgs = new HashSet<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> launchers = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ResolveInfo ri : launchers) {
            // Settings is skipped, so it is never reported and therefore never hidden by
            // disableOtherLaunchers, though it answers the home intent.
            if ("com.android.settings".equals(ri.activityInfo.packageName)) {
                Log.logInfo("EMMUtils", "The Settings has launcher property, not forbidden run");
                continue;
            }

            // A launcher is kept only when all bits of sysAppFlag are set in its flags: with 1
            // only FLAG_SYSTEM apps pass, with 0 every app passes.
            if ((ri.activityInfo.applicationInfo.flags & sysAppFlag) == sysAppFlag) {
                launcherPkgs.add(ri.activityInfo.packageName);
            }
        }
        // do not disable ourselves
        launcherPkgs.remove(context.getPackageName());
        // The system host package is excluded too, so neither it nor this app is hidden or chosen
        // as default.
        launcherPkgs.remove("com.garsadex.vpn.client.systemhost");

        // The empty case returns the immutable empty list, so callers must not add to the result,
        // and the Samsung addition below is skipped; the other path returns a modifiable
        // ArrayList.
        if (launcherPkgs.isEmpty()) {
            return Collections.emptyList();
        } else {
            // keep only apps that have launcher abilities
            Set<String> filter = new HashSet<>();
            // broadcast add shortcut
            Intent intentReceiver = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // One Intent is reused with a new action for each query; every package exporting a
            // matching receiver goes into filter.
            addExportedReceivers(pm, filter, intentReceiver);
            intentReceiver.setAction(Intent.ACTION_CREATE_SHORTCUT);
            addExportedReceivers(pm, filter, intentReceiver);

            // widget
            intentReceiver.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            addExportedReceivers(pm, filter, intentReceiver);

            // vivo specific launcher activities
            if ("vivo".equals(Build.MANUFACTURER.toLowerCase())) {
                // On vivo devices, packages exporting activities for these three vendor actions
                // also count as launchers.
                addExportedActivities(pm, filter, new Intent("com.bbk.launcher.installshortcutpermission.open"));
                addExportedActivities(pm, filter, new Intent("com.vivo.childmod.process.start"));
                addExportedActivities(pm, filter, new Intent("com.bbk.launcher.action.SCENE"));
            }

            // remove packages without launcher abilities
            for (Iterator<String> it = launcherPkgs.iterator(); it.hasNext(); ) {
                String pkg = it.next();
                if (!filter.contains(pkg)) {
                    it.remove();
                }
            }

            // Added after filtering, so this package bypasses the intersection; it is reached only
            // when the candidate set was non-empty before filtering.
            if ("samsung".equals(Build.MANUFACTURER.toLowerCase())) {
                launcherPkgs.add("com.sec.android.app.easylauncher");
            }
            return new ArrayList<>(launcherPkgs);
        }
    }

    /**
     * Adds to the caller's set the package of each exported receiver matching the intent;
     * non-exported receivers are skipped since other apps cannot reach them.
     */
    private static void addExportedReceivers(@NonNull final PackageManager pm, @NonNull final Set<String> pkgs,
                                             @NonNull final Intent intent) {
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent,
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ResolveInfo ri : receivers) {
            ActivityInfo ai = ri.activityInfo;
            if (ai.exported) {
                pkgs.add(ai.packageName);
            }
        }
    }

    /**
     * Same as addExportedReceivers, but over activities, again counting exported ones only.
     */
    private static void addExportedActivities(@NonNull final PackageManager pm, @NonNull final Set<String> pkgs,
                                              @NonNull final Intent intent) {
        List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ResolveInfo ri : activities) {
            ActivityInfo ai = ri.activityInfo;
            if (ai.exported) {
                pkgs.add(ai.packageName);
            }
        }
    }

    /**
     * set default launcher by DPM
     *
     * @param context
     * @param defaultLauncher
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean setDefaultLauncher(@NonNull Context context, final ComponentName defaultLauncher) {
        // With isByodVersion returning true this returns true without touching any policy, so
        // callers see success.
        if(EMMUtils.isByodVersion()){
            return true;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName cn = AdminReceiver.getComponentName(context);
        String pkg = context.getPackageName();

        // The pin below is attempted only once ownership and active admin are confirmed.
        if (!isDeviceOwnerAndAdminActive(context)) {
            Log.logWarnFormat("EMMUtils", "%s is not actived device owner", pkg);
            return false;
        }

        // The filter matches MAIN with both the HOME and DEFAULT categories, so home requests go
        // to defaultLauncher until the preference is cleared.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        dpm.addPersistentPreferredActivity(cn, intentFilter, defaultLauncher);

        // Set default apk installer too, if the policy is enabled.
        if (isPackageInstallerPolicyEnabled(context)) {
            // setDefaultApkInstaller repeats its own ownership check through isDeviceOwner, which
            // also applies the BYOD early return.
            setDefaultApkInstaller(context);
        }
        return true;
    }

    public static boolean isPackageInstallerPolicyEnabled(Context c) {
        // Default false keeps installer redirection off until this key is written.
        return EMMPrefs.getBoolean2(c, "key.boolean.PACKAGE_INSTALLER_POLICY_ENABLE", false);
    }

    /**
     * Clears the persistent preferred activities tied to this app's package that were added
     * through addPersistentPreferredActivity; with isByodVersion true it returns true without
     * changes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean clearDefaultPreferredActivities(@NonNull Context context) {
        if(EMMUtils.isByodVersion()){
            return true;
        }
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName cn = AdminReceiver.getComponentName(context);
        String pkg = context.getPackageName();

        if (!isDeviceOwnerAndAdminActive(context)) {
            Log.logWarnFormat("EMMUtils", "%s is not actived device owner", pkg);
            return false;
        }

        dpm.clearPackagePersistentPreferredActivities(cn, pkg);
        return true;
    }

    /**
     * NEW_TASK lets a non-activity context such as a service start the home activity; CLEAR_TOP
     * drops activities above an existing instance.
     */
    public static void goToHome(Context mContext) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);


    }

    /**
     * Judge whether the EC package carries the packaged-app meta data mark
     *
     * @param mContext
     * @param ecFullPath
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isPackagedApp(Context mContext, String ecFullPath) {
        ApplicationInfo appInfo = null;
        // The path must be non-null since endsWith is called on it; a path not ending in .apk is
        // never parsed and the method returns false.
        if (ecFullPath.endsWith(".apk")) {
            try {
                // GET_META_DATA is what fills the applicationInfo.metaData read below.
                PackageInfo packageInfo = mContext.getPackageManager()
                        .getPackageArchiveInfo(ecFullPath,
                                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    appInfo = packageInfo.applicationInfo;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        // Points the source directories at the archive so the ApplicationInfo
                        // refers to the file on disk.
                        appInfo.sourceDir = ecFullPath;
                        appInfo.publicSourceDir = ecFullPath;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (appInfo == null) {
            Log.logWarn("EMMUtils", "Get application info fail!");
            return false;
        }
        if (appInfo.metaData == null) {
            Log.logWarn("EMMUtils", "Get application meta data fail!");
            return false;
        }


        boolean isEasyAppPkg = false;
        // packaged app flag
        String sggarCrateFlag = appInfo.metaData.getString("com.garsadex.easyapp.version");
        // A present but empty string leaves the result false; any non-empty value, such as "1",
        // makes it true.
        if (sggarCrateFlag != null) {
            Log.logDebug("EMMUtils", "acmePackagedAppMark:" + sggarCrateFlag);
            isEasyAppPkg = !TextUtils.isEmpty(sggarCrateFlag);
        }

        return isEasyAppPkg;
    }

    /**
     * Fixed at true, so this build takes the BYOD branches: no device-owner behavior, the std
     * archive URL and the BYOD components.
     */
    public static boolean isByodVersion() {
        return true;
    }

    /**
     * Compares signing certificates of pkg with the std aWork package; only SIGNATURE_MATCH
     * counts, so a mismatch, an unsigned package or an unknown package name return false.
     */
    public static boolean hasSameSignature(PackageManager pm, String pkg) {
        int match = pm.checkSignatures("com.garsadex.vpn.client.awork.std", pkg);
        return match == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Same package name that hasSameSignature compares against.
     */
    public static String getAWorkPackageName() {
        return "com.garsadex.vpn.client.awork.std";
    }

    /**
     * Enables one component of each pair and disables its partner, so one welcome activity and one
     * launcher are active; DONT_KILL_APP keeps the running process alive while manifest state
     * changes. With isByodVersion true, the second branch runs.
     */
    public static void setComponentsForMode(Context context) {
        if (!isByodVersion()) {
            Log.logInfo("EMMUtils", "This is CYOD aWork");

            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, PackageInstallerActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, WelcomeActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, WelcomeActivity_BYOD.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, Launcher.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, Launcher_BYOD.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            Log.logInfo("EMMUtils", "This is BYOD aWork");
            // The installer activity is disabled in this mode, matching setDefaultApkInstaller
            // returning early here.
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, PackageInstallerActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, WelcomeActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, WelcomeActivity_BYOD.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, Launcher.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, Launcher_BYOD.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * 使用FileProvider将File转换成uri
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri getFileUri(Context context, File file) {
        Uri fileUri = null;

        // A null context, a null file or a file that does not exist gives null, logged as a
        // warning.
        if (context == null || file == null || !file.exists()) {
            Log.logWarn("EMMUtils", "get Uri from file Fail!");
        } else {
            // From Android N, an app targeting that level gets FileUriExposedException when
            // handing file URIs to others, so FileProvider builds a content URI; the authority
            // must match a provider in the manifest or getUriForFile throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, "com.garsadex.vpn.client.awork.std.fileProvider", file);
            } else {
                fileUri = Uri.parse("file://" + file.getAbsolutePath());
            }
        }
        return fileUri;

    }

    /**
     * 给指定上下文添加目标uri的临时访问授权
     *
     * @param context
     * @param intent
     * @param uri
     */
    public static void grantUriPermissionToActivities(Context context, Intent intent, Uri uri) {
        // All three arguments must be non-null; otherwise nothing is granted.
        if (context == null || intent == null || uri == null) {
            Log.logWarn("EMMUtils", "grant uri permission Fail!");
        } else {
            PackageManager packageManager = context.getPackageManager();
            // Read access goes to each package able to handle the intent, since the resolver may
            // pick any of them; write access is not granted.
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : infoList) {
                String packageName = info.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * isInstallTimeConsistent EC的安装时间和自身时间是否一致
     *
     * @param context
     * @param ecFullPath EC package name
     * @return
     */
    public static boolean isInstallTimeConsistent(Context context, String ecFullPath) {
        // When this app installed the phone client, the time comparison is skipped and true is
        // returned.
        if (isInstalledBySelf(context)) {
            return true;
        }

        PackageManager packageManager = context.getApplicationContext()
                .getPackageManager();
        try {
            // The argument serves as a package name, both as the PrefsStore key and in
            // getPackageInfo; a saved time of 0 or less means no record and gives false.
            long saveTime = PrefsStore.getInstance().getSavedTime(ecFullPath);
            Log.logInfo("EMMUtils", "EC install time by awork:" + saveTime);
            if (saveTime <= 0) {
                return false;
            }
            PackageInfo packagesInfo = null;
            packagesInfo = packageManager.getPackageInfo(ecFullPath, 0);
            long sysTime = packagesInfo.lastUpdateTime;

            // Absolute difference, so either order counts: saved 1000 and lastUpdateTime 250000
            // differ by 249000, within 300000, giving true; a difference of 300001 gives false.
            long timeOffset = Math.abs(sysTime - saveTime);
            Log.logInfoFormat("EMMUtils", "EC安装时间误差:%s秒", timeOffset);
            return !(timeOffset > 300000);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * @param context
     * @return true if the phone client was installed by this app
     */
    public static boolean isInstalledBySelf(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            // getInstallerPackageName throws IllegalArgumentException for a package that is not
            // installed, which the catch turns into false; a null installer also gives false
            // through TextUtils.equals.
            String installer = packageManager.getInstallerPackageName("com.garsadex.vpn.client.phone");
            Log.logInfo("EMMUtils", "Installer PackageName:" + installer);
            if (TextUtils.equals(installer, context.getPackageName())) {
                return true;
            }
        } catch (Exception ignored) {
            return false;
        }

        return false;
    }

    public static boolean isPhoneOrTabletPackage(String pkg) {
        // Exact, case-sensitive match against two client package names; null gives false.
        return ("com.garsadex.vpn.client.phone".equals(pkg))
                || ("com.garsadex.vpn.client.tablet".equals(pkg));
    }

    public static boolean hasPhoneClient(Context context) {
        // A client counts as present only if it exposes a service for the SvpnService action; an
        // installed package without that service gives false.
        return !TextUtils.isEmpty(findServicePackage(context, "com.garsadex.vpn.client.phone"));
    }

    public static boolean hasTabletClient(Context context) {
        return !TextUtils.isEmpty(findServicePackage(context, "com.garsadex.vpn.client.tablet"));
    }

    /**
     * 查找指定的系统服务
     *
     * @param context
     * @return
     */
    private static String findServicePackage(Context context, String... packages) {

        // Returns the first requested package found among the services for this action, in the
        // order queryIntentServices lists them, or null when none match, including when packages
        // is empty.
        Intent intent = new Intent("com.garsadex.vpn.l3vpn.service.SvpnService");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentServices(intent,
                0);
        for (ResolveInfo info : list) {
            for (String pkg : packages) {
                if (pkg.equals(info.serviceInfo.packageName)) {
                    return pkg;
                }
            }
        }

        return null;
    }
}
