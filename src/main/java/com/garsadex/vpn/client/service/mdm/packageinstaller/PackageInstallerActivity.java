/*
 * Receives an APK as the intent's data URI and chooses how to install it. content: URIs go to the
 * system installer when the install policy is off, and to ApkStagingTask when it is on. Any other
 * URI is treated as a file path, with a leading "/root" removed. With the policy on, parseApkPath
 * reads the archive's package name, label and icon into installInfo and binds MdmService through
 * mdmConnection. installPackage then either passes the URI to PackageInstallerModule or falls back
 * to the system installer, which is found by querying ACTION_VIEW handlers for the APK MIME type,
 * skipping this app and preferring a system app. The activity finishes whenever it stops.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageInstallerActivity extends BaseActivity {

    Context activityContext;

    /**
     * Filled only by parseApkPath when the policy is on; installPackage passes it to
     * PackageInstallerModule, whose session setup reads its fields, so it must be set before that
     * path runs.
     */
    private InstallAppInfo installInfo;

    private ServiceConnection mdmConnection = new MdmServiceConnection(this);

    Set<String> packageNames = new HashSet<String>();

    String applicationName;

    String packageName;

    Uri packageUri;

    IMdmManager mdmService;

    private AsyncTask<Uri, Void, File> parseTask;

    /**
     * Set true only after bindService succeeds; onDestroy unbinds only then.
     */
    private boolean serviceBound = false;

    String apkPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = PackageInstallerActivity.this;
        Intent intent = getIntent();
        packageUri = intent.getData();

        Log.logInfo("PackageInstallerActivity", "mPackageURI=" + packageUri);

        // Without a data URI there is nothing to install, so the screen closes at once.
        if (packageUri == null) {
            Log.logError("PackageInstallerActivity", "Package Uri is null!");
            finish();
            return;
        }

        // The boolean result is ignored here; the failure paths that need to close the screen call
        // finish themselves.
        parseUri(packageUri);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means this screen never stays in the back stack, including after it
        // hands off to the system installer.
        finish();
    }

    @Override
    public void onDestroy() {
        if (serviceBound) {
            try {
                // Unbinds through the same application context used by bindService in
                // parseApkPath, because a connection must be unbound on the context it was bound
                // with.
                SFApplication.getContext().unbindService(mdmConnection);
            } catch (Exception e) {
                Log.logWarnThrowable("PackageInstallerActivity", "unbind mdm service fail", e);
            }
        }

        serviceBound = false;
        super.onDestroy();
    }

    /**
     * When the session-based installer is unsupported, restrictions are cleared and the URI goes
     * to the system installer; otherwise a new module installs it asynchronously with installInfo.
     */
    void installPackage(Context context, Uri packageUri) {

        if (!PackageInstallerModule.isInstallerSupported(context.getApplicationContext())) {
            PackageInstallerModule.enableInstallingApps(context);
            if (TextUtils.equals(ContentResolver.SCHEME_CONTENT, packageUri.getScheme())) {
                launchSystemInstaller(this, packageUri);
            } else {
                String path = packageUri.getPath();

                if (path == null) {
                    finish();
                    return;
                } else if (path.startsWith("/root/")) {
                    String prefix = "/root";
                    path = path.substring(prefix.length());
                }
                installFromPath(this, path);
            }
            finish();

        } else {
            PackageInstallerModule module = new PackageInstallerModule(context);
            module.install(packageUri, installInfo);
        }
    }

    /**
     * Returns false only when parseApkPath rejects a file path; the content branch always returns
     * true because its work is either handed off or runs in the background.
     */
    private boolean parseUri(Uri packageUri) {

        boolean parseSuccess = true;
        if (TextUtils.equals(ContentResolver.SCHEME_CONTENT, packageUri.getScheme())) {

            if (!EMMUtils.isPackageInstallerPolicyEnabled(activityContext)) {
                launchSystemInstaller(this, packageUri);
            } else {
                parseTask = new ApkStagingTask(this);
                // The task runs over the content URI in the background, so this method returns
                // before the result is known.
                parseTask.execute(this.packageUri);
            }
        } else {
            String path = this.packageUri.getPath();
            Log.logInfo("PackageInstallerActivity", "Apk:" + path);
            parseSuccess = parseApkPath(path);
        }

        return parseSuccess;
    }

    boolean parseApkPath(String path) {
        boolean parseSuccess = true;

        // With no policy, the APK goes straight to the system installer after restrictions are
        // lifted.
        if (!EMMUtils.isPackageInstallerPolicyEnabled(activityContext)) {
            Log.logInfo("PackageInstallerActivity", "No install policy, use system installer to install app!");
            PackageInstallerModule.enableInstallingApps(activityContext);
            // A null path yields false and launches no installer.
            if (path == null) {
                parseSuccess = false;
            } else {
                String prefix = "/root/";
                if (path.startsWith(prefix)) {
                    path = path.substring("/root".length());
                }
                installFromPath(activityContext, path);
                finish();
            }

        } else {
            ApplicationInfo appInfo;
            String prefix = "/root/";
            if (path != null && path.startsWith(prefix)) {
                path = path.substring("/root".length());
            }
            // getApkInfo returns null for names that do not end in ".apk" and for archives that
            // cannot be parsed, and both cases close the screen with a toast.
            appInfo = PackageInstallerModule.getApkInfo(activityContext, path);
            if (appInfo == null) {
                Log.logError("PackageInstallerActivity", "Get Apk information fail!");
                Toast.makeText(this, R.string.parse_package_fail, Toast.LENGTH_SHORT).show();
                finish();
                parseSuccess = false;
            } else {
                packageName = appInfo.packageName;

                // loadLabel and loadIcon work on an uninstalled archive because getApkInfo points
                // sourceDir at the APK file.
                applicationName = appInfo.loadLabel(activityContext.getPackageManager()).toString();
                Log.logInfo("PackageInstallerActivity", "mApplicationName:" + applicationName);

                installInfo = new InstallAppInfo();

                installInfo.packageName = packageName;

                installInfo.appLabel = applicationName;
                Drawable packageIcon = appInfo.loadIcon(activityContext.getPackageManager());
                // Converted because the session parameters take the icon as a Bitmap.
                installInfo.icon = drawableToBitmap(packageIcon);

                Intent iMdmService = new Intent(activityContext, MdmService.class);
                // The success of the bind is recorded in serviceBound so onDestroy knows whether
                // to unbind; on failure the screen closes.
                if (!(SFApplication.getContext().bindService(iMdmService, mdmConnection, Context.BIND_AUTO_CREATE))) {
                    Log.logError("PackageInstallerActivity", "bind mdm service fail");
                    serviceBound = false;
                    finish();
                } else {
                    serviceBound = true;
                }
            }
        }
        return parseSuccess;
    }

    /**
     * A BitmapDrawable returns its own bitmap; any other drawable is drawn onto a new ARGB bitmap
     * at its intrinsic size. Drawables without a size report -1, which Math.max raises to 1,
     * because createBitmap rejects sizes of 0 or less.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private void installFromPath(Context context, String path) {
        Uri fileUri = Uri.fromFile(new File(path));
        launchSystemInstaller(context, fileUri);
    }

    /**
     * Resolves a concrete installer activity and starts it with ACTION_INSTALL_PACKAGE; it
     * finishes this screen only when startActivity succeeds.
     */
    private void launchSystemInstaller(Context context, Uri packageUri) {
        PackageManager packageManager = context.getPackageManager();
        String activityName = null;
        String packageName = null;
        String localClassName = context.getPackageName();
        // get activities can open apk file
        Uri uri = packageUri;
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.addCategory(Intent.CATEGORY_DEFAULT);
        testIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // prefer a system installer, otherwise take the last other app found
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String candidatePackage = resolveInfo.activityInfo.packageName;

            if (TextUtils.equals(ContentResolver.SCHEME_CONTENT, packageUri.getScheme())) {
                // Read access is granted to each candidate visited, up to and including the chosen
                // one, so the installer can open the content URI.
                context.grantUriPermission(candidatePackage, packageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Each candidate other than this app overwrites the choice, and a system app stops the
            // search. For [third-party A, system B, C] it picks B; for [A, C] the last one, C,
            // wins.
            if (!TextUtils.equals(localClassName, candidatePackage)) {
                activityName = resolveInfo.activityInfo.name;
                packageName = candidatePackage;

                if (0 != (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) {
                    break;
                }
            }
        }

        Log.logDebug("PackageInstallerActivity", "System PackageInstallerActivity:" + activityName);
        if (activityName == null) {
            Log.logError("PackageInstallerActivity", "System not any PackageInstaller");
        } else {
            try {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(packageName, activityName);
                intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                intent.setComponent(cn);

                intent.setData(packageUri);
                // The installer is started in a new task, separate from this screen, which
                // finishes right after.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                Log.logErrorThrowable("PackageInstallerActivity", "Call system package installer to install fail!", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same selection rule as launchSystemInstaller for a file path, without URI grants,
     * and returns null when no other app can open APKs.
     */
    public static ComponentName findSystemInstaller(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        String activityName = null;
        String packageName = null;
        String localClassName = context.getPackageName();
        // get activities can open apk file
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.addCategory(Intent.CATEGORY_DEFAULT);
        testIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {

            if (!localClassName.equals(resolveInfo.activityInfo.packageName)) {
                activityName = resolveInfo.activityInfo.name;
                packageName = resolveInfo.activityInfo.packageName;
                if (0 != (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) {
                    break;
                }
            }
        }

        ComponentName cn = null;
        if (activityName == null) {
            Log.logError("PackageInstallerActivity", "System not any PackageInstaller");
        } else {
            cn = new ComponentName(packageName, activityName);
        }
        return cn;
    }

    /**
     * Deletes the file at apkPath and clears the field; synchronized so two callers cannot both
     * see the same non-null path.
     */
    synchronized final void onLogout() {
        if (apkPath != null) {
            new File(apkPath).delete();
            apkPath = null;
        }
    }
}
