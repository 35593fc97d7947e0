/*
 * Wipes data after an erase request. scheduleErase posts a SecureDataClearTask to the main looper
 * one second later, and that task calls the clear methods in turn. Deletion is done by running rm
 * -rf through Runtime.exec and waiting for it to finish, with errors swallowed. It covers isofs
 * folders under several storage roots, a download folder on external storage, data of packages
 * marked secure, and this app's own data. The application context and its PackageManager are
 * captured at construction and shared by every step.
 */
package com.garsadex.vpn.client.service.mdm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.mdm.secure.SecureOperationClient;
import com.garsadex.vpn.client.service.mdm.operation.PackageManagerInvoker;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SecureDataCleaner
{
    private Context context;
    private PackageManager packageManager;

    SecureDataCleaner(Context context)
    {
        // Keeping the application context avoids holding on to whatever shorter-lived context was
        // passed in.
        this.context = context.getApplicationContext();
        packageManager = this.context.getPackageManager();
    }

    void scheduleErase(EraseReason reason) {
        // Only a root-triggered erase shows the long toast; ERASE_DEVICE proceeds silently.
        if (EraseReason.DEVICE_ROOT == reason) {
            Toast.makeText(context, R.string.policy_root_need_erase_data, Toast.LENGTH_LONG).show();
        }

        // The task runs on the main thread, so each blocking waitFor in the clear steps runs there
        // too.
        new Handler(Looper.getMainLooper()).postDelayed(new SecureDataClearTask(this), 1000);
    }

    final void clearIsofsDirs() {
        // The same relative folder is tried under four storage roots; a root where it does not
        // exist has no effect.
        String[] prefixes = new String[] {
                "/storage/emulated/0", "/storage/sdcard0",
                "/storage/sdcard1", "/sdcard"
        };

        for (String prefix : prefixes)
        {
            deleteDirectory(prefix, ".garsadex/isofs");
        }
    }

    /**
     * For example, "/sdcard" and ".garsadex/isofs" give "rm -rf /sdcard/.garsadex/isofs". The
     * command is waited for, and a failure to start it is ignored.
     */
    private void deleteDirectory(String prefix, String directory) {
        try
        {
            String cmd = String.format("rm -rf %s", String.format("%s/%s", prefix, directory));
            Runtime.getRuntime().exec(cmd).waitFor();
        }
        catch (Exception e) {}
    }

    final void clearDownloadDir()
    {
        // The whole step is skipped when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            String ex_storage_path = Environment
                    .getExternalStorageDirectory().getAbsolutePath();
            // If the storage path is /storage/emulated/0, this yields
            // /storage/emulated/0/garsadex/download, because File drops the trailing slash.
            File downloadDir = new File(ex_storage_path
                    + "/garsadex/download/");

            // 删除下载目录
            try
            {
                String cmdStr = String.format("rm -rf %s",
                        downloadDir.getAbsolutePath());
                Runtime.getRuntime().exec(cmdStr).waitFor();
            } catch (Exception e) {
            }
        }
    }

    final void clearSecureApps() {
        List<PackageInfo> installed = PackageManagerInvoker.getInstalledPackagesSafe(packageManager, 8320);
        // The size is read once; the list is not changed inside the loop.
        int count = installed.size();
        for (int i = 0; i < count; i++)
        {
            ApplicationInfo appInfo = installed.get(i).applicationInfo;

            // Only packages AppInfoUtils reports as secure are cleared. A failure for one package
            // is logged, and the loop moves on to the next.
            if (AppInfoUtils.isSecureApp(appInfo))
            {
                Log.logDebug("SecureDataClear",
                        "Clear Secure package:" + appInfo.packageName);

                try
                {
                    SecureOperationClient.clearSecureData(context, appInfo.packageName);
                }
                catch (Exception e)
                {
                    Log.logError("SecureDataClear",
                            "Clear Secure data failed, package:" + appInfo.packageName);
                }
            }
        }
    }

    final void clearAppUserData()
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // clearApplicationUserData exists from API 19 on. On older versions, or without an
        // ActivityManager, the manual deletion path runs instead.
        if (activityManager != null && Build.VERSION.SDK_INT >= 19)
        {
            boolean result = activityManager.clearApplicationUserData();
            Log.logWarn("SecureDataClear", "Clear application user data result:" + result);
            // When the system call reports false, the directories are deleted by hand.
            if (!result)
            {
                clearAllAppData();
            }
        }
        else
        {
            // fall back to deleting the app's data directories by hand
            clearAllAppData();
        }
    }

    /**
     * Deletes the files, cache, databases and shared_prefs directories, then clears EMMPrefs and
     * the SettingManager cache. CommonUtils.killProcess(0) runs last, after every deletion and
     * cache clear.
     */
    private void clearAllAppData()
    {
        deleteFilesDir();
        deleteCacheDir();
        deleteDatabasesDir();
        deleteSharedPrefsDir();

        EMMPrefs.clear2(context);
        SettingManager.getInstance().clearCache();
        CommonUtils.killProcess(0);
    }

    private void deleteFilesDir()
    {
        String str = String.format("rm -rf %s", context.getFilesDir().getAbsolutePath());
        try
        {
            Runtime.getRuntime().exec(str).waitFor();
        }
        catch (IOException | InterruptedException ex)
        {
        }
    }

    private void deleteCacheDir()
    {
        String str = String.format("rm -rf %s", context.getCacheDir().getAbsolutePath());
        try
        {
            Runtime.getRuntime().exec(str).waitFor();
        }
        catch (IOException | InterruptedException ex)
        {
        }
    }

    private void deleteDatabasesDir()
    {
        // databases sits next to files in the app's data directory, so its path is built from the
        // parent of getFilesDir: <data dir>/files gives <data dir>/databases.
        File databases = new File(context.getFilesDir().getParent() + File.separator + "databases");
        String str = String.format("rm -rf %s", databases.getAbsolutePath());
        try
        {
            Runtime.getRuntime().exec(str).waitFor();
        }
        catch (IOException | InterruptedException ex)
        {
        }
    }

    private void deleteSharedPrefsDir()
    {
        // Same sibling-of-files construction as the databases path, here for shared_prefs.
        File sharedPrefs = new File(context.getFilesDir().getParent() + File.separator + "shared_prefs");
        String str = String.format("rm -rf %s", sharedPrefs.getAbsolutePath());
        try
        {
            Runtime.getRuntime().exec(str).waitFor();
        }
        catch (IOException | InterruptedException ex)
        {
        }
    }
}
