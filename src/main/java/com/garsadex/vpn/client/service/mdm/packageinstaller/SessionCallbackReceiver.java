/*
 * Controls whether the app watches platform install sessions and opens the progress screen for
 * them. Each broadcast to it checks the install policy and registers or unregisters one session
 * callback with PackageInstaller. Static state keeps this to a single registration per process.
 * startInstallProgress reads a session's package name, label and icon and starts
 * InstallAppProgressActivity with them. It skips this app's own package and any session that lacks
 * a name or label.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SessionCallbackReceiver extends BroadcastReceiver {
    EventBus eventBus;
    Context context;
    /**
     * Shared by every receiver instance in the process, so repeated policy-on broadcasts register
     * only once.
     */
    private static boolean registered = false;

    /**
     * Kept statically because each receiver instance builds its own callback. Unregistering must
     * pass the very object that was registered, which a later instance's field is not.
     */
    private static PackageInstaller.SessionCallback registeredCallback;

    /**
     * Created for each receiver instance and registered only when this instance performs the
     * registration.
     */
    private PackageInstaller.SessionCallback sessionCallback = new InstallSessionCallback(
            this);

    /**
     * 显示安装进度界面
     *
     * @param context
     *            app context
     * @param sessionId
     *            安装包的sessionId
     */
    public static void startInstallProgress(Context context, int sessionId) {

        PackageInstallerModule installer = new PackageInstallerModule(context);
        // When the module reports installs as not enabled, no progress screen opens.
        if (!installer.isInstallEnabled()) {
            Log.logInfo("SessionCallbackReceiver", "The Installed Process is not displayed!");
            return;
        }

        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();
        String packageName;
        String applicationName;
        Bitmap applicationBitmap;

        // -1 is the platform's invalid session id.
        if (sessionId != -1) {

            Log.logDebug("SessionCallbackReceiver", "SessionId:" + sessionId);
            PackageInstaller.SessionInfo sessionInfo = packageInstaller
                    .getSessionInfo(sessionId);

            // getSessionInfo returns null for an unknown session.
            if (sessionInfo == null) {
                Log.logError("SessionCallbackReceiver", "SessionInfo is null");
                return;
            }
            packageName = sessionInfo.getAppPackageName();

            applicationName = sessionInfo.getAppLabel() == null ? null : sessionInfo.getAppLabel().toString();

            applicationBitmap = sessionInfo.getAppIcon();

            // We do not show the animation when install aWork.app
            if (context.getPackageName().equals(packageName)) {
                return;
            }

            // This check comes after the own-package test; equals with a null name is false, so a
            // null name reaches this point.
            if (packageName == null) {
                Log.logError("SessionCallbackReceiver", "Package name is null!");
                return;
            }

            if (applicationName == null) {
                Log.logError("SessionCallbackReceiver", "Application name is null!");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, InstallAppProgressActivity.class);
            // 安装包的包名
            intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, packageName);
            // 要安装的应用的名字
            intent.putExtra("application.name", applicationName);
            // 要安装应用的sessionId
            intent.putExtra("session.id", sessionId);
            // 安装包的图标
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Without an icon, an empty byte array is still sent, so the extra is always present.
            // Quality 100 has no effect on lossless PNG.
            if (applicationBitmap != null) {
                applicationBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            }
            intent.putExtra("installing.application.icon.bitmap", byteArrayOutputStream.toByteArray());
            // Needed because the given context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.logDebug("SessionCallbackReceiver",
                    "start activity InstallProgressActivity!");
            context.startActivity(intent);
        } else {
            Log.logError("SessionCallbackReceiver", "get session info error");
        }
    }

    public void onReceive(Context context, Intent intent) {
        // Context and event bus are kept on this instance, which is handed to the session callback
        // when that callback is constructed.
        this.context = context;
        AWorkAppState appState = AWorkAppState.getInstance();
        eventBus = appState.getEventBus();

        if (EMMUtils.isPackageInstallerPolicyEnabled(context)) {
            registerCallback(context);
        } else {
            unregisterCallback(context);
        }
    }

    private void registerCallback(Context context) {
        if (registered) {
            return;
        }
        // When EMMUtils.isByodVersion() is true, nothing is registered and registered stays false,
        // so each later broadcast repeats the check.
        if (EMMUtils.isByodVersion()) {
            return;
        }
        Log.logInfo("SessionCallbackReceiver", "register PackageInstaller SessionCallback");
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();
        packageInstaller.registerSessionCallback(sessionCallback);
        registeredCallback = sessionCallback;
        registered = true;
    }

    // 安装策略关闭时注销回调
    private void unregisterCallback(Context context) {
        // There is nothing to undo when no callback is registered in this process.
        if (!registered) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();
        packageInstaller.unregisterSessionCallback(registeredCallback);
        registeredCallback = null;
        registered = false;
    }

}
