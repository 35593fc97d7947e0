/*
 * Installs an APK through the platform PackageInstaller session API and switches the device-owner
 * install restrictions on and off. install stores the InstallAppInfo and runs a PackageInstallTask
 * on one static single-thread executor, so background installs run one after another. doInstall
 * does the session steps in order: clear restrictions, create a session from installInfo,
 * optionally restore the restriction, stream the APK in, then commit with a broadcast
 * PendingIntent. A failed write or commit abandons the session. Static helpers check whether the
 * session path is usable on this device (cached in EMMPrefs) and read package info from an APK
 * file.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.UserManager;

import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PackageInstallerModule {
    Context context;

    /**
     * Set by install; createSession reads its package name, label and icon, so it must not be null
     * when a session is created.
     */
    private InstallAppInfo installInfo;

    private PackageInstaller packageInstaller;
    /**
     * Static, so every module instance shares one worker thread and install tasks run in the order
     * they were submitted.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();
    boolean installPolicyEnabled = true;
    /**
     * Filled during the first check in isInstallerSupported that finds no cached result.
     */
    private static ArrayList<String> unsupportedManufacturers = new ArrayList<String>();

    public PackageInstallerModule(Context context) {
        this.context = context;
        packageInstaller = this.context.getPackageManager().getPackageInstaller();
    }

    public boolean isInstallEnabled() {
        return this.installPolicyEnabled;
    }

    public void install(Uri packageUri, InstallAppInfo installInfo) {
        this.installInfo = installInfo;
        InstallStatusNotifier notifier = new InstallStatusNotifier(this);
        new PackageInstallTask(this, packageUri, notifier).executeOnExecutor(executor);
    }

    /**
     * Returns true only when the session is created, written and committed; at that point the
     * install has only been submitted, and the outcome comes later by broadcast.
     */
    boolean doInstall(Uri packageUri) {
        boolean doSucceed = true;

        // lift the install restrictions before the session is created
        enableInstallingApps(context.getApplicationContext());

        int sessionId = createSession();
        if (sessionId == -1) {
            doSucceed = false;
            Log.logError("PackageInstallerModule", "create package installer Session failed");
        } else {
            // create Session and write data into it

            boolean enable = EMMPrefs.getBoolean2(context, "key.boolean.PACKAGE_INSTALLER_POLICY_ENABLE", false);
            // When the policy flag is set and this is not a debug build, DISALLOW_INSTALL_APPS is
            // restored right after the session exists, and the write and commit below still go
            // ahead on that session.
            if (enable && !EMMUtils.isDebugVersion()) {
                disableInstallingApps(context.getApplicationContext());
            }

            if (writeSession(sessionId, packageUri)) {
                // commit Session
                if (!commitSession(sessionId)) {
                    doSucceed = false;
                    Log.logError("PackageInstallerModule", "commit Session failed");
                    // Abandoning deletes the session and any bytes staged in it, so a failed
                    // install leaves nothing behind.
                    packageInstaller.abandonSession(sessionId);
                }

            } else {
                doSucceed = false;
                Log.logError("PackageInstallerModule", "write Session failed");
                packageInstaller.abandonSession(sessionId);
            }
        }

        return doSucceed;
    }

    /**
     * Returns -1 when createSession throws IOException, which doInstall treats as failure.
     */
    private int createSession() {
        Log.logDebug("PackageInstallerModule", "create package installer session");
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setInstallLocation(1); // internal only
        params.setAppPackageName(installInfo.packageName);
        params.setAppLabel(installInfo.appLabel);
        params.setAppIcon(installInfo.icon);

        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            Log.logErrorThrowable("PackageInstallerModule", "can not create session", e);
        }

        return sessionId;
    }

    private boolean writeSession(int sessionId, Uri packageUri) {
        // The APK is copied in 64 KiB chunks.
        final int bufferSize = 65536;

        InputStream in = null;
        // -1 tells openWrite the length is unknown; content URIs keep it, while a regular file
        // passes its real size, so a 5,242,880-byte APK reserves that much.
        long sizeBytes = -1;
        // Names the single stream written inside the session.
        String tag = "com.garsadex.test";
        ParcelFileDescriptor parcelFileDescriptor = null;
        {
            if (ContentResolver.SCHEME_CONTENT.equals(packageUri.getScheme())) {
                try {
                    parcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(packageUri, "r");
                } catch (FileNotFoundException e) {
                    Log.logErrorThrowable("PackageInstallerModule", "File not found.", e);
                    return false;
                }

                if (parcelFileDescriptor != null) {
                    FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                    in = new FileInputStream(fd);
                }
            }

            else {
                String path = packageUri.getPath();

                File file = new File(path);
                if (file.isFile()) {
                    sizeBytes = file.length();
                }
                Log.logInfo("PackageInstallerModule", "apk size :" + sizeBytes);
                try {
                    in = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    Log.logErrorThrowable("PackageInstallerModule", "apk file " + path + " not found!", e);
                    return false;
                }
            }

            PackageInstaller.Session session = null;
            OutputStream out = null;

            try {
                session = packageInstaller.openSession(sessionId);
                // Writing starts at offset 0 and declares sizeBytes as the expected length.
                out = session.openWrite(tag, 0, sizeBytes);
                byte[] buffer = new byte[bufferSize];
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                }
                // fsync forces the written bytes to storage before the stream is closed and the
                // session committed.
                session.fsync(out);
                Log.logDebug("PackageInstallerModule", "write session completed");
                return true;
            } catch (IOException e) {
                Log.logErrorThrowable("PackageInstallerModule", "write session failed", e);
                return false;
            } finally {
                // Each stream, the session and the descriptor are closed on both success and
                // failure, and any error from closing is ignored.
                closeQuietly(in);
                closeQuietly(out);
                closeQuietly(session);
                if (parcelFileDescriptor != null)
                    closeQuietly(parcelFileDescriptor);
            }
        }
    }

    /**
     * Returns true once commit has accepted the IntentSender; the result is reported later by a
     * broadcast with this action, sent to this package.
     */
    private boolean commitSession(int sessionId) {
        boolean commitSucceed = false;

        PackageInstaller.Session session = null;

        try {
            session = packageInstaller.openSession(sessionId);
            final Intent intent = new Intent("com.garsadex.apkinstaller.action.ACTION_STATUS_CHANGED");
            // The installer fills in the status extras, so the intent must be mutable, and a mutable one must
            // name this app (API 34).
            intent.setPackage(context.getPackageName());
            // With request code 0 and the same intent, each commit reuses one matching
            // PendingIntent.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            session.commit(pendingIntent.getIntentSender());
            commitSucceed = true;
        } catch (IOException e) {
            Log.logErrorThrowable("PackageInstallerModule", "open session failed", e);
        } finally {
            // Closing the session handle after commit does not cancel the commit.
            closeQuietly(session);
        }

        return commitSucceed;

    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only a device owner may set user restrictions, so for any other app this only logs. It
     * blocks all installs and clears the unknown-sources restriction.
     */
    public static void disableInstallingApps(Context context) {
        if (EMMUtils.isDeviceOwner(context)) {
            ComponentName mAdminComponentName = AdminReceiver.getComponentName(context.getApplicationContext());
            DevicePolicyManager mDevicePolicyManager;
            mDevicePolicyManager = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

            mDevicePolicyManager.addUserRestriction(mAdminComponentName, UserManager.DISALLOW_INSTALL_APPS);
            mDevicePolicyManager.clearUserRestriction(mAdminComponentName, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
            Log.logInfo("PackageInstallerModule", "disable installing all apps");
        } else {
            Log.logError("PackageInstallerModule", "Awork is not device owner!");
        }
    }

    /**
     * Clears both install restrictions so that installs are allowed; a non-owner only logs.
     */
    public static void enableInstallingApps(Context context) {
        if (EMMUtils.isDeviceOwner(context)) {
            ComponentName mAdminComponentName = AdminReceiver.getComponentName(context.getApplicationContext());
            DevicePolicyManager mDevicePolicyManager;
            mDevicePolicyManager = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

            mDevicePolicyManager.clearUserRestriction(mAdminComponentName, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
            mDevicePolicyManager.clearUserRestriction(mAdminComponentName, UserManager.DISALLOW_INSTALL_APPS);
            Log.logInfo("PackageInstallerModule", "enable installing all apps");
        } else {
            Log.logError("PackageInstallerModule", "awork is not device owner!");
        }
    }

    /**
     * Whether the awork package installer can be used on this device; the result is cached in the preferences.
     */
    public static boolean isInstallerSupported(Context context) {
        boolean isNotSupported = false;

        // -1 means the check has not been done yet
        int isSupportAworkInstallerKey = EMMPrefs.getInt2(context, "key.int.SUPPORT_AWORK_PACKAGE_INSTALLER", -1);

        if (isSupportAworkInstallerKey == -1) {

            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent("android.content.pm.action.CONFIRM_PERMISSIONS");
            // An empty result marks the device as not supported without checking the manufacturer.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // 如果返回为空，说明系统没有支持installer相关功能，则在Awork内部也将不使用。
            if (resolveInfoList.isEmpty()) {
                isNotSupported = true;
            } else {

                // Lower-cased so the comparison with the lowercase list ignores case: "OPPO"
                // becomes "oppo", a match, so 1 is stored and false returned; later calls read 1
                // and skip every query.
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                Log.logInfo("PackageInstallerModule", "phone manufacturer:" + manufacturer);

                // unsupported mobile phone type, only in Awork, not for system
                // installer.
                unsupportedManufacturers.add("zte");
                unsupportedManufacturers.add("qiku");
                unsupportedManufacturers.add("oppo");

                if (unsupportedManufacturers.contains(manufacturer)) {
                    isNotSupported = true;
                    Log.logInfo("PackageInstallerModule", "This manufacturer phone not support awork package installer!");
                }

            }
            int value = isNotSupported ? 1 : 0;
            // Stored for both outcomes, so the device query and manufacturer check run only once
            // per install of this app.
            EMMPrefs.putInt(context, "key.int.SUPPORT_AWORK_PACKAGE_INSTALLER", value);
        }

        else {
            isNotSupported = isSupportAworkInstallerKey == 1 ? true : false;
        }

        if (isNotSupported) {
            Log.logInfo("PackageInstallerModule", "This phone not support awork package installer!");
        }
        return !isNotSupported;
    }

    /**
     * Returns null for paths that do not end in ".apk" (the check is case-sensitive), for archives
     * that cannot be parsed, and when any exception is thrown.
     */
    public static ApplicationInfo getApkInfo(Context context, String apkPath) {
        ApplicationInfo appInfo = null;

        if (apkPath.endsWith(".apk")) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA | PackageManager.GET_UNINSTALLED_PACKAGES);
                Log.logDebug("PackageInstallerModule", "packageInfo:" + packageInfo);
                if (packageInfo != null) {
                    appInfo = packageInfo.applicationInfo;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        // point the info at the archive so label and icon can be loaded
                        appInfo.sourceDir = apkPath;
                        appInfo.publicSourceDir = apkPath;
                    }
                }
            } catch (Exception e) {
                Log.logErrorThrowable("PackageInstallerModule", "get apk info fail!", e);
            }
        }
        return appInfo;
    }

}
