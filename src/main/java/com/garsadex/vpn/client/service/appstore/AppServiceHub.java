/*
 * Coordinates the app store on the device as one shared instance: it turns downloader, icon-cache,
 * app-list, network and login callbacks into installs, launches, notifications and launcher
 * shortcuts. init() and then start() must run first: start() binds the MDM service, creates the
 * report thread and registers every listener and the package receiver. Web-type apps (type 1) open
 * through a fixed browser package and are mirrored as shortcuts of type "appstore", while package
 * apps start from their own launch intent. Install and uninstall reports wait in a static
 * per-package map and go to the report thread whenever a network is connected, and phone and
 * tablet client installs get a timed mark stored in PrefsStore.
 */
package com.garsadex.vpn.client.service.appstore;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.event.svpn.SvpnAccountEvent;
import com.garsadex.vpn.client.launcher.IconUtils;
import com.garsadex.vpn.client.launcher.LaunchIntentResolver;
import com.garsadex.vpn.client.launcher.LauncherAccount;
import com.garsadex.vpn.client.launcher.LauncherIntents;
import com.garsadex.vpn.client.launcher.ShortcutLaunchHandler;
import com.garsadex.vpn.client.launcher.ShortcutManager;
import com.garsadex.vpn.client.launcher.ShortcutModel;
import com.garsadex.vpn.client.launcher.user.LauncherUser;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.phone.appstore.AppStoreActivity;
import com.garsadex.vpn.client.phone.setting.utils.CustomDialog;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.NewAppPushCallback;
import com.garsadex.vpn.client.service.mdm.NewReportAppCallback;
import com.garsadex.vpn.client.service.mdm.operation.MdmNotifyLaunchActivity;
import com.garsadex.vpn.client.service.netmonitor.NetworkInfoHelper;
import com.garsadex.vpn.client.service.netmonitor.NetworkListener;
import com.garsadex.vpn.client.service.netmonitor.NetworkMonitor;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServiceHub implements ShortcutLaunchHandler, DownloadListener, IconLoadListener, AppListListener, NetworkListener {

    /**
     * Last reported action per package, 1 for install and 0 for uninstall. A later report for the
     * same package overwrites the earlier one, so installing and then uninstalling "x" before a
     * flush leaves only x→0. It is static, so it is shared across instances and holds entries
     * until flushReports clears them.
     */
    private static Map<String, Integer> pendingReports = new ConcurrentHashMap<String, Integer>();
    /**
     * Three shared pools with different concurrency: an unbounded cached pool, a one-thread pool
     * that runs submitted tasks in order, and a pool capped at three threads.
     */
    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService fixedExecutor = Executors.newFixedThreadPool(3);
    /**
     * Remote MDM interface used by registerReportCallback and registerPushCallback; this class
     * never assigns it, so it must be set before either call.
     */
    IMdmManager mdmService;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Single launcher icon, built on first need in putShortcut and reused for every shortcut whose
     * icon lookup sets the result flag.
     */
    private Bitmap cachedIcon;
    /**
     * Guards start() so listeners and the package receiver are registered only once.
     */
    private boolean started = false;
    /**
     * Set while a phone or tablet client install started through installApk is awaited; together
     * with pendingMark it lets saveInstallMark record that install.
     */
    private boolean installPending = false;
    private String pendingMark ="";
    /**
     * Holds the one pending install timeout; scheduleInstallTimeout cancels any earlier timer
     * before it creates a new one.
     */
    private Timer timer = null;

    /**
     * Ring of three notification ids for prefetch notices; notifyIndex picks the slot and
     * nextNotifyId supplies fresh ids starting at 1000.
     */
    private int notifyIds[] = new int[3];
    private int notifyIndex = 0;
    private int nextNotifyId = 1000;

    /**
     * Runs report tasks on the thread created by initHandler; it stays null until start() runs.
     */
    private Handler handler = null;

    Context context;
    AppListManager appList;
    private AppStoreDownloader downloader;
    private AppIconCache iconCache;

    /**
     * Serves as the selector of web-app launch intents so they resolve to the fixed browser
     * package set in the constructor; this class never starts it directly.
     */
    private final Intent browserIntent;

    private final BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

    private ServiceConnection mdmConnection = new MdmServiceConnection(this);
    private NewReportAppCallback reportCallback = new MdmReportCallbackImpl(AppServiceHub.this);
    private NewAppPushCallback pushCallback = new AppPushCallbackImpl(AppServiceHub.this);

    /**
     * Package-private, so callers outside the package go through getInstance. The downloader and
     * the icon cache both work under the app cache directory, and the icon cache also receives a
     * default icon bitmap decoded from resources.
     */
    AppServiceHub() {
        context = SFApplication.getContext();
        downloader = new AppStoreDownloader(context.getCacheDir(), context);
        appList = new AppListManager();
        iconCache = new AppIconCache(context.getCacheDir(),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.default_app_icon));
        browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://www.vendor.example"));
        browserIntent.setPackage("com.garsadex.chrome");
    }

    public static AppServiceHub getInstance() {
        return AppStoreHolder.appStore;
    }

    /**
     * Looks up the notification manager through the context captured at construction; the
     * appContext argument is not read. This must run before any notification is shown, because
     * both notification methods dereference notificationManager.
     */
    public AppServiceHub init(Context appContext) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return this;
    }

    /**
     * Order matters: the report handler is created before the network listener is registered,
     * because a connected-network callback flushes reports onto that handler. A second call does
     * nothing because of the started flag.
     */
    public void start() {
        if (!started) {
            Log.logInfo("AppStore", "starting AppStore...");

            bindMdmService();
            initHandler();
            // Drops the time and mark entries left for a client package that is no longer present.
            clearStaleMarks();

            downloader.addListener(this);
            appList.addListener(this);
            iconCache.addListener(this);

            AWorkAppState.getInstance().getSvpnSession().getEventBus().register(this);
            ShortcutManager.getInstance().addLaunchHandler(this);

            NetworkMonitor.getInstance().registerNetworkListener(this);

            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // 应用程序被完全删除时，包括残留的数据一并删除
            packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
            // Package broadcasts carry a package: URI, so without this scheme the filter would
            // match none of them.
            packageFilter.addDataScheme("package");
            context.registerReceiver(packageReceiver, packageFilter);

            started = true;
        }
    }

    public AppListManager getAppList() {
        return appList;
    }

    /**
     * Because of the else-if, at most one client's entries are cleared per call. When neither the
     * phone client nor the tablet client is present, only the phone entries are cleared.
     */
    private void clearStaleMarks() {
        PrefsStore store = PrefsStore.getInstance();
        if (!EMMUtils.hasPhoneClient(context)) {
            store.clearSavedTime("com.garsadex.vpn.client.phone");
            store.clearMark("com.garsadex.vpn.client.phone");
        } else if (!EMMUtils.hasTabletClient(context)) {
            store.clearSavedTime("com.garsadex.vpn.client.tablet");
            store.clearMark("com.garsadex.vpn.client.tablet");
        }
    }

    /**
     * Collects the package names from the app list that are installed on the device, skipping
     * empty names. It then adds at most one client package: the phone one when
     * EMMUtils.hasSameSignature accepts it, otherwise the tablet one.
     */
    public List<String> getInstalledPackages() {
        List<String> packages = new ArrayList<String>();

        PackageManager pm = context.getPackageManager();
        // acquireAppList must be paired with releaseAppList; the finally keeps them paired even if
        // an installed-check throws.
        List<AppEntry> appEntries = appList.acquireAppList();
        try {
            for (AppEntry entry : appEntries) {
                String packageName = entry.appInfo.packageName;
                if (!TextUtils.isEmpty(packageName) && AppInfoUtils.isInstalled(pm, packageName)) {
                    packages.add(packageName);
                }
            }
        } finally {
            appList.releaseAppList();
        }

        if (EMMUtils.hasSameSignature(context.getPackageManager(), "com.garsadex.vpn.client.phone")) {
            packages.add("com.garsadex.vpn.client.phone");
        } else if (EMMUtils.hasSameSignature(context.getPackageManager(),
                "com.garsadex.vpn.client.tablet")) {
            packages.add("com.garsadex.vpn.client.tablet");
        }

        return packages;
    }

    public AppStoreDownloader getDownloader() {
        return downloader;
    }

    public AppIconCache getIconCache() {
        return iconCache;
    }

    public boolean launchApp(StoreAppInfo appInfo) {
        return launchApp(appInfo, AppSyncMode.NORMAL, null);
    }

    /**
     * Returns false when building or starting the intent throws. In normal mode, a package app
     * with no launch intent reaches that path, because setSourceBounds is then called on null.
     */
    public boolean launchApp(StoreAppInfo appInfo, AppSyncMode mode, Rect bounds) {
        boolean result = true;
        String packageName = appInfo.packageName;
        try {
            Intent launchIntent = buildLaunchIntent(appInfo, mode);
            // In recording mode the real launch intent is wrapped. The SSO verify activity, in the
            // browser package for web apps or in the app's own package otherwise, receives the SSO
            // id and the original intent as extras and is started instead.
            if (mode == AppSyncMode.SSO_RECORDING) {
                Intent recorder = new Intent();
                String targetPkg = (appInfo.type == 1) ? "com.garsadex.chrome" : packageName;
                recorder.setClassName(targetPkg, "com.garsadex.sso.SSOVerifyActivity");
                recorder.putExtra("com.garsadex.easyapp.extra_app_id", appInfo.ssoId);
                recorder.putExtra("com.garsadex.easyapp.extra_target_intent", launchIntent);
                launchIntent = recorder;
            }

            launchIntent.setSourceBounds(bounds);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception ex) {
            Log.logErrorThrowable("AppStore", "launch failed: " + appInfo, ex);
            result = false;
        }

        return result;
    }

    /**
     * Enters an installed app with the SSO credentials already recorded for its SSO id. Returns
     * false when none are recorded or the launch fails, so the caller can start recording instead.
     */
    public boolean enterSso(Activity activity, StoreAppInfo appInfo) {
        SsoInfoManager sso = SsoInfoManager.getInstance();
        // SSO that is unavailable or not configured short-circuits before the record lookup, which
        // is keyed by appInfo.ssoId.
        if (!sso.isAvailable() || !sso.isSsoConfigured()
                || sso.getSingleSso(appInfo.ssoId).get(appInfo.ssoId) == null) {
            return false;
        }
        return launchApp(appInfo, AppSyncMode.NORMAL, null);
    }

    /**
     * Web apps always get an intent. A package app gets null when neither the package manager nor
     * LaunchIntentResolver yields a launch intent.
     */
    private Intent buildLaunchIntent(StoreAppInfo appInfo, AppSyncMode mode) {
        Intent result = null;

        if (appInfo.type == 1) {
            // OL 类型的APP，打开 URL
            result = new Intent(Intent.ACTION_MAIN);
            result.addCategory(Intent.CATEGORY_LAUNCHER);

            // The browser application id and bring-to-front extras are added only for normal
            // launches, so the intent wrapped for recording carries just the URL and the flags.
            // With appId "42", the id is the fixed prefix followed by "42", which gives each web
            // app its own id.
            if (mode != AppSyncMode.SSO_RECORDING) {
                // custom application id for the browser
                result.putExtra("com.android.browser.application_id", "garsadex_h5_" + appInfo.appId);
                result.putExtra("extra_bring_to_front_if_can", true);
            }

            result.setData(Uri.parse(appInfo.homeUrl));
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity at the
            // top of its task instead of stacking another one.
            result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The selector is used to resolve the activity through browserIntent's action and
            // package, while the delivered intent keeps the home URL as its data.
            result.setSelector(browserIntent);
        } else {
            // package 类型的应用，从其本身获取 LaunchIntent
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    appInfo.packageName);
            if (intent == null) {
                intent = LaunchIntentResolver.getLaunchIntent(context, appInfo.packageName);
            } else {
                // 根据启动组件重新构造 intent
                ComponentName ele = intent.getComponent();
                if (ele != null) {
                    Intent launch = LauncherIntents.makeLaunchIntent(context, ele, LauncherUser.current());
                    intent = launch;
                }
            }

            if (intent == null) {
                Log.logDebug("AppStore", "cannot get LaunchIntent for " + appInfo.name);
            }

            result = intent;
        }
        return result;
    }

    /**
     * Does nothing when the file is missing. For phone or tablet client packages the install
     * timeout is armed before the installer is shown, so saveInstallMark can match the install.
     */
    public void installApk(final File apkFile, final StoreAppInfo appInfo) {
        if (apkFile != null && apkFile.exists()) {
            final Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            installIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, SFApplication
                    .getContext().getPackageName());
            scheduleInstallTimeout(appInfo);

            final Uri mUri = EMMUtils.getFileUri(context, apkFile);
            final String mType = "application/vnd.android.package-archive";

            installIntent.setDataAndType(mUri, mType);
            // A content URI needs read permission granted to the activities that may handle the
            // install intent; file URIs are passed as they are.
            if (mUri != null
                    && TextUtils.equals(mUri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                EMMUtils.grantUriPermissionToActivities(context, installIntent, mUri);
            }
            // setFlags replaces any earlier flags and leaves NEW_TASK as the only one, which is
            // needed to start an activity from a non-activity context.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(installIntent);
            } catch (Exception e) {
                Log.logErrorThrowable("AppStore", "Couldn't start Activity for intent", e);
            }
        }
    }

    /**
     * Arms a 300000 ms (five-minute) PeriodicTask for phone and tablet client packages only; null
     * info and other apps leave the pending state untouched. Calling it again replaces the earlier
     * timer and mark.
     */
    private void scheduleInstallTimeout(final StoreAppInfo appInfo) {
        if (appInfo == null || !EMMUtils.isPhoneOrTabletPackage(appInfo.packageName)) {
            return;
        }

        installPending = true;
        pendingMark = appInfo.mark;
        PeriodicTask task = new PeriodicTask(AppServiceHub.this);
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("AppStoreTimer");
        timer.schedule(task, 300000L);
    }

    /**
     * Stops the timeout timer and clears the pending flag; saveInstallMark calls it once the mark
     * is stored.
     */
    final void cancelInstallTimeout() {
        timer.cancel();
        installPending = false;
    }

    private void clearPendingMark() {
        pendingMark = "";
    }

    /**
     * Stores the current time and pendingMark for a phone or tablet client package when
     * EMMUtils.isInstalledBySelf reports true or an install is still pending. Example: with
     * pendingMark "m7", the phone client package and installPending true, the time and "m7" are
     * saved, the timer stops and pendingMark becomes empty. With no pending mark, or for any other
     * package, nothing changes.
     */
    final void saveInstallMark(final Context context, final String packageName) {
        if (TextUtils.isEmpty(pendingMark)) {
            return;
        }

        PrefsStore store = PrefsStore.getInstance();
        if (!EMMUtils.isPhoneOrTabletPackage(packageName)) {
            return;
        }

        if (EMMUtils.isInstalledBySelf(context) || installPending) {
            // 纪录安装时间和存储Mark信息
            Log.logError("AppStore", "Update EC install Mark:" + pendingMark);
            store.saveCurrentTime(packageName);
            store.putMark(packageName, pendingMark);

            cancelInstallTimeout();
        }

        // Reached for a client package whether or not the mark was saved, so one mark is not
        // applied to a later install.
        clearPendingMark();
    }

    /**
     * Removes the stored time and mark only for phone or tablet client packages; other packages
     * are ignored.
     */
    final void clearInstallMarks(final String packageName) {
        if (!EMMUtils.isPhoneOrTabletPackage(packageName)) {
            return;
        }
        PrefsStore store = PrefsStore.getInstance();

        // 删除时间和mark
        store.clearSavedTime(packageName);
        store.clearMark(packageName);
    }

    /**
     * Opens the system uninstall screen only for packages the package manager knows; a failure to
     * start it is ignored.
     */
    public void uninstallApp(final String appPackage) {
        if (!isPackageInstalled(appPackage)) {
            return;
        }
        Uri packageUri = Uri.parse("package:" + appPackage);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        uninstallIntent.setData(packageUri);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Removes a leftover downloaded APK for the app; a failed delete is only logged.
     */
    public void deleteApkFile(final StoreAppInfo appInfo) {
        String appName = AppStoreDownloader.getApkFileName(appInfo);
        if (AppStoreDownloader.hasDownloadedFile(appName)) {
            Log.logError("AppStore", "error APK file exists, need to be removed!");
            File file = AppStoreDownloader.getApkFile(appInfo);
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    Log.logDebug("AppStore", "delete apk file fail");
                }
            }
        }
    }

    /**
     * GET_UNINSTALLED_PACKAGES makes the lookup also find packages that were uninstalled with
     * their data kept, so those count as installed here. An empty or null name returns false.
     */
    public boolean isPackageInstalled(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onDownloadStart(final DownloadInfo status, final StoreAppInfo appInfo) {
    }

    /**
     * There are three outcomes. A paused status marks a prefetch and only posts a notification. An
     * app already on the device opens the store screen with the package name as an extra.
     * Otherwise the APK is installed, or the state is set back to 0 when the file is gone.
     */
    @Override
    public void onDownloadComplete(final DownloadInfo status, final StoreAppInfo appInfo) {
        if (status.isPaused()) {
            // 预下载文件， 不应该执行操作
            showPrefetchNotification(appInfo, status);
        } else if (AppInfoUtils.isInstalledOnDevice(context, appInfo.packageName)) {
            // 下载完成时间的,判断应用已经安装, 进行唤醒操作
            Intent act = new Intent(context, AppStoreActivity.class);
            act.putExtra("isFromNormalDownload", true);
            act.putExtra("packageNameUninstall", appInfo.packageName);
            act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(act);
        } else {
            File apkFile = AppStoreDownloader.getApkFile(appInfo);
            if (apkFile != null && apkFile.exists()) {
                installApk(apkFile, appInfo);
            } else {
                status.setState(0);
            }
        }
    }

    /**
     * Shows a toast naming the app and deletes the partial temp file if one exists.
     */
    @Override
    public void onDownloadFailed(final DownloadInfo status, final StoreAppInfo appInfo) {
        Log.logDebug("AppStore", "download apk fail");
        String txtFailed = context.getString(R.string.appstore_item_download_failed, appInfo.name);
        Toast.makeText(context, txtFailed, Toast.LENGTH_SHORT).show();

        final String tempName = AppStoreDownloader.getTempFileName(appInfo);
        if (!TextUtils.isEmpty(tempName) && AppStoreDownloader.hasDownloadedFile(tempName)) {
            if (!AppStoreDownloader.deleteDownloadedFile(tempName)) {
                Log.logDebug("AppStore", "Failed delete apk file!");
            }
        }
    }

    /**
     * A logged-in event triggers a full shortcut rebuild; other login states are ignored.
     */
    public void onEventMainThread(SvpnAccountEvent aEvent) {
        if (aEvent.svpnAccount == LoginState.LOGGED_IN) {
            Log.logError("AppStore", "vpnLoggedIn, checkAndSyncH5Apps");
            refreshShortcuts(null);
        }
    }

    @Override
    public void onAppListChanged(AppListManager manager) {
        Log.logError("AppStore", "onAppListUpdate, checkAndSyncH5Apps");
        refreshShortcuts(null);
    }

    /**
     * With a null trigger, every "appstore" shortcut is discarded and rebuilt from the type-1 apps
     * in the app list. With a trigger, only an existing shortcut for that app id is replaced, and
     * an app that has no shortcut is not added. isActive is false only when the trigger had no
     * shortcut. The method returns before acquiring anything when the VPN is not logged in.
     */
    private void refreshShortcuts(StoreAppInfo aTriggerer) {
        // 应用列表发生改变，或网络认证状态发生变化时，从新生成h5的应用列表
        boolean isActive = true;

        if (!AWorkAppState.getInstance().getSvpnSession().isLoggedIn()) {
            Log.logDebug("AppStore", "vpn not loggedIn, not update ShortcutModel");
            return;
        }

        String userAlias = LauncherAccount.getInstance().getUserAlias();
        HashMap<String, ShortcutModel> models = ShortcutManager.getInstance().acquireShortcuts(userAlias, "appstore");
        try {
            if (aTriggerer != null) {
                isActive = false;
                if (models.containsKey(aTriggerer.appId)) {
                    putShortcut(models, aTriggerer);
                    isActive = true;
                }
            } else {
                models.clear();
                List<AppEntry> appEntries = appList.acquireAppList();
                try {
                    for (AppEntry entry : appEntries) {
                        StoreAppInfo appInfo = entry.appInfo;

                        if (appInfo.type == 1) {
                            // h5 app
                            putShortcut(models, appInfo);
                        }
                    }
                } finally {
                    appList.releaseAppList();
                }
                isActive = true;
            }
        } finally {
            ShortcutManager.getInstance().releaseShortcuts(userAlias, "appstore", isActive);
        }
    }

    /**
     * getBitmap reports through resultHolder[0]. When the flag is set, the shortcut gets the
     * shared cachedIcon and mark "0"; otherwise it gets the returned bitmap and the app's own
     * mark. cachedIcon is built once from the first flagged bitmap, and later flagged apps reuse
     * it.
     */
    private void putShortcut(HashMap<String, ShortcutModel> models, StoreAppInfo appInfo) {
        boolean[] resultHolder = { false };
        String icoKey = appInfo.getKey();
        Bitmap icon = iconCache.getBitmap(icoKey, appInfo.getIconUrl(), resultHolder,
                appInfo);

        String mark;
        if (resultHolder[0]) {
            mark = "0";
            if (cachedIcon == null) {
                cachedIcon = IconUtils.createIconBitmap(icon, context);
            }
            icon = cachedIcon;
        } else {
            mark = appInfo.mark;
        }

        ShortcutModel shortcut = new ShortcutModel(
                "appstore", appInfo.appId, appInfo.name,
                icon, mark);
        models.put(appInfo.appId, shortcut);
    }

    /**
     * A finished icon load for a web app refreshes only that app's shortcut; other attachments are
     * ignored.
     */
    @Override
    public void onImageLoaded(String url, Object attachment) {
        if (attachment instanceof StoreAppInfo) {
            StoreAppInfo appInfo = (StoreAppInfo) attachment;
            if (appInfo.type == 1) {
                refreshShortcuts(appInfo);
            }
        }
    }

    /**
     * Handles only shortcuts of type "appstore". Returns true only when a launch was started. A
     * missing app shows a warning toast, and a blocked web app leaves only the prompt shown by
     * confirmSecureBrowser.
     */
    @Override
    public boolean launchItem(Activity activity, @NonNull ShortcutModel model, @Nullable Rect bounds) {
        boolean result = false;
        if ("appstore".equals(model.type)) {
            AppEntry app = appList.getAppById(model.id);
            if (app == null) {
                Toast.makeText(activity, R.string.appstore_item_missing_warning,
                        Toast.LENGTH_SHORT).show();
            } else if (!confirmSecureBrowser(activity, app.appInfo)) {
                result = this.launchApp(app.appInfo, AppSyncMode.NORMAL, bounds);
            }
        }
        return result;
    }

    /**
     * Returns true after showing a dialog or toast when a web app must not launch yet; package
     * apps always get false. A safeState of 1 or 2 on the default app counts as installed.
     * Otherwise a download state of 1 shows a downloading toast, and any other state shows a
     * dialog whose OK button uses DismissAndRefreshListener.
     */
    public boolean confirmSecureBrowser(Activity activity, final StoreAppInfo appInfo) {
        boolean result = false;
        if (appInfo.type == 1) {
            AppEntry entry = appList.getDefaultApp();
            if (entry == null) {
                new CustomDialog.Builder(activity)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.appstore_secure_browser_not_publish)
                        .setPositiveButton(android.R.string.ok, new DismissDialogListener(this))
                        .create()
                        .show();
                result = true;
            } else {
                int safeState = entry.appInfo.safeState;
                int downloadState = entry.status.getState();
                if (safeState != 1 && safeState != 2) {
                    if (downloadState == 1) {
                        String txtDownloading = context.getString(R.string.appstore_item_is_downloading,
                                entry.appInfo.name);
                        Toast.makeText(context, txtDownloading, Toast.LENGTH_SHORT).show();
                        result = true;
                    } else {
                        new CustomDialog.Builder(activity)
                                .setTitle(R.string.notice)
                                .setMessage(R.string.appstore_secure_browser_not_installed)
                                .setNegativeButton(android.R.string.cancel, new DismissCancelListener(this))
                                .setPositiveButton(android.R.string.ok, new DismissAndRefreshListener(this))
                                .create()
                                .show();
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A safeState of 1 or 2 means the app is installed, and nothing is done. checkFileExists
     * refreshes the download state first, so a deleted APK falls back to downloading. State 1 only
     * shows a toast, state 2 installs the file, and any other state starts a normal, non-prefetch
     * download.
     */
    final void downloadOrInstall(AppEntry entry) {
        if (entry == null) {
            Log.logDebug("AppStore", "item is null");
            return;
        }

        int safeState = entry.appInfo.safeState;
        if (safeState == 1 || safeState == 2) {
            Log.logDebug("AppStore", "item " + entry.appInfo.name + " installed");
            return;
        }

        entry.status.checkFileExists();
        switch (entry.status.getState()) {
            // 不存在或者已删除, 需要下载
            default:
                Log.logDebug("AppStore", "item " + entry.appInfo.name + " start download");
                String startDown = context.getString(R.string.appstore_item_start_download,
                        entry.appInfo.name);
                Toast.makeText(context, startDown, Toast.LENGTH_SHORT)
                        .show();
                downloader.startDownload(entry.status, entry.appInfo, false);

                break;

            // 正在下载
            case 1:
                Log.logDebug("AppStore", "item " + entry.appInfo.name + " downloading");
                String downLoading = context.getString(R.string.appstore_item_is_downloading,
                        entry.appInfo.name);
                Toast.makeText(context, downLoading, Toast.LENGTH_SHORT)
                        .show();
                break;

            // 已下载, 执行安装
            case 2:
                Log.logError("AppStore", "item downloaded, install it");
                final File apkFile = AppStoreDownloader.getApkFile(entry.appInfo);
                installApk(apkFile, entry.appInfo);
                break;
        }
    }

    /**
     * A dedicated looper thread runs posted report tasks one at a time, in posting order; postTask
     * relies on the handler created here.
     */
    private void initHandler() {
        HandlerThread ht = new HandlerThread("REPORT_APPS_THREAD");
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    /**
     * Status 0 queues an uninstall report, and status 1 queues an install report when the app list
     * shows the package with safeState 1. Other values and empty names are dropped. Nothing is
     * reported unless an MDM policy exists.
     */
    final void reportApp(final String appPackage, final int status) {
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }

        if (!CaptureStateHelper.isMdmPolicyExist(context)) {
            Log.logError("AppStore", "Mdm policy not exist, do not need report");
            return;
        }
        if (status == 0) {
            queueUninstallReport(appPackage);
        } else if (1 == status) {
            final StoreAppInfo ai = findInstalledApp(appPackage);
            if (ai != null) {
                queueInstallReport(ai);
            } else {
                Log.logDebug("AppStore", "Get installed app info fail.");
            }
        }
    }

    /**
     * Returns the first app list entry with this package and safeState 1, or null; the finally
     * releases the list even on the early return.
     */
    private StoreAppInfo findInstalledApp(final String appPackage) {
        if (TextUtils.isEmpty(appPackage)) {
            return null;
        }
        List<AppEntry> appEntries = appList.acquireAppList();
        try {
            for (AppEntry entry : appEntries) {
                if (appPackage.equals(entry.appInfo.packageName)
                        && 1 == entry.appInfo.safeState) {
                    return entry.appInfo;
                }
            }
        } finally {
            appList.releaseAppList();
        }
        return null;
    }

    /**
     * The report is cached first, so when there is no network it waits in pendingReports until
     * onNetworkChanged sees a connection and flushes it.
     */
    private void queueInstallReport(StoreAppInfo appInfo) {
        if (appInfo != null) {
            cacheReport(appInfo.packageName, 1);

            if (NetworkInfoHelper.isNetworkConnected(context)) {
                flushReports();
            }
        }
    }

    /**
     * Same path as queueInstallReport, but it records 0 for the package name.
     */
    private void queueUninstallReport(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            cacheReport(packageName, 0);

            if (NetworkInfoHelper.isNetworkConnected(context)) {
                flushReports();
            }
        }
    }

    /**
     * Wraps the list in an MdmCommandTask with action 1 and runs it on the report thread; the
     * uninstall variant below passes its arguments in the other order, with action 0.
     */
    private void enqueueInstalledTask(final List<StoreAppInfo> apps) {
        if (apps != null) {
            Runnable task = new MdmCommandTask(this,
                    1, apps);
            postTask(task);
        }
    }

    private void enqueueUninstalledTask(final List<String> packages) {
        if (packages != null) {
            Runnable task = new MdmCommandTask(this, packages,
                    0);
            postTask(task);
        }
    }

    /**
     * Requires start() to have run, since handler is created there.
     */
    private void postTask(final Runnable task) {
        if (task != null) {
            handler.post(task);
        }
    }

    private void cacheReport(final String appPkg, final int action) {
        pendingReports.put(appPkg, action);
        Log.logError("AppStore", String.format("cache a app: %s %s", appPkg, action));
    }

    /**
     * BIND_AUTO_CREATE creates the service when it is not running; a failed bind is only logged.
     */
    private void bindMdmService() {
        final Intent service = new Intent(context, MdmService.class);
        if (!SFApplication.getContext().bindService(service, mdmConnection,
                Context.BIND_AUTO_CREATE)) {
            Log.logWarn("AppStore", "bind mdm service fail");
        }
    }

    final void registerReportCallback() {
        try {
            mdmService.registerWipeListener(reportCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies per-package results: a set flag removes the package from pendingReports, and
     * otherwise its status is put back so the next flush includes it. Example: items [a with flag
     * true, b with flag false and status 0] remove a and keep b→0.
     */
    final void applyReports(final List<ReportItem> items) {
        if (items != null) {
            for (ReportItem item : items) {
                if (item != null) {
                    if (item.getFlag()) {
                        pendingReports.remove(item.getPackageName());
                    } else {
                        pendingReports.put(item.getPackageName(), item.getStatus());
                    }
                }
            }
        }
    }

    /**
     * Pending entries are sorted into install and uninstall lists, and the map is cleared before
     * the tasks are posted. An install entry whose package is no longer in the app list with
     * safeState 1 is dropped. Example: {a:1, b:0} with a listed as installed posts [a's StoreAppInfo]
     * and [b], and leaves the map empty.
     */
    private void flushReports() {
        if (pendingReports != null && pendingReports.size() > 0) {
            List<StoreAppInfo> installedList = new ArrayList<StoreAppInfo>();
            List<String> removedList = new ArrayList<String>();
            for (Map.Entry<String, Integer> entry : pendingReports.entrySet()) {
                String packageName = entry.getKey();
                // The Integer value is unboxed; values other than 0 and 1 go into neither list and
                // disappear with the clear below.
                int isInstalled = pendingReports.get(packageName);
                if (1 == isInstalled) {
                    StoreAppInfo appInfo = findInstalledApp(packageName);
                    if (appInfo != null) {
                        installedList.add(appInfo);
                    }
                }
                else if (pendingReports.get(packageName) == 0) {
                    removedList.add(packageName);
                }
            }
            pendingReports.clear();

            if (installedList.size() > 0) {
                enqueueInstalledTask(installedList);
            }

            if (removedList.size() > 0) {
                enqueueUninstalledTask(removedList);
            }
        }
    }

    /**
     * Copies the global host setting into the app store host key.
     */
    final void syncAppStoreHost() {
        String globalHost = (String) SettingManager.getInstance().getGlobal("global_host");
        SettingManager.getInstance().putGlobal("global_appstore_host", globalHost);
    }

    final void registerPushCallback() {
        try {
            mdmService.registerTaskListener(pushCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A pushed app list starts a prefetch for each entry only on Wi-Fi; otherwise nothing is
     * downloaded.
     */
    final void onAppListPushed() {
        // app list is prepared, start or restart download.
        Log.logInfo("AppStore", "push app list is updated!");

        if (appList != null && NetworkInfoHelper.isWifiConnected(context)) {
            List<AppEntry> entries = appList.acquireAppList();
            try {
                for (AppEntry entry : entries) {
                    predownload(entry);
                }
            } finally {
                appList.releaseAppList();
            }
        } else {
            Log.logError("AppStore", "not WiFi connection, not auto update");
        }
    }

    /**
     * A Wi-Fi network triggers prefetching through reportWifiApps, which rechecks that Wi-Fi is
     * connected; any connected network then flushes the cached reports. Both can happen for one
     * Wi-Fi event.
     */
    @Override
    public void onNetworkChanged(NetworkInfo info, boolean isRestrictedAuthActive) {
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            Log.logInfo("AppStore", "Wi-Fi is Connected, check app update");
            reportWifiApps();
        }

        // 网络连接之后，上传之前失败的上报
        if (info.isConnected()) {
            Log.logError("AppStore", "network is OK, report cache app info");
            flushReports();
        }
    }

    private void reportWifiApps() {
        if (appList == null) {
            return;
        }
        if (!NetworkInfoHelper.isWifiConnected(context)) {
            return;
        }

        List<AppEntry> entries = appList.acquireAppList();
        try {
            for (AppEntry entry : entries) {
                predownload(entry);
            }
        } finally {
            appList.releaseAppList();
        }
    }

    /**
     * A prefetch runs only for entries with distribute bit 2 that are not installed and have no
     * APK file yet. A state of 2 is reset first so the downloader starts over. Example:
     * distributeSettings 2, safeState 0 and no file give a prefetch download, while
     * distributeSettings 1 gives none.
     */
    private void predownload(AppEntry entry) {
        if (entry == null || !hasPrefetchFlag(entry)) {
            return;
        }

        if (needsPrefetch(entry)) {
            if (2 == entry.status.getState()) {
                entry.status.reset();
            }

            downloader.startDownload(entry.status, entry.appInfo, true);
        }
    }

    /**
     * Bit 1 of distributeSettings allows prefetch for an app that is not installed. Example: 3
     * with safeState 0 gives true, 2 gives false, and 1 with safeState 1 gives false.
     */
    final boolean isPrefetchAllowed(StoreAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        boolean isInstalled = (1 == appInfo.safeState);

        return ((appInfo.distributeSettings & 1) != 0 && !isInstalled);
    }

    private boolean hasPrefetchFlag(AppEntry entry) {
        return entry != null
                && ((entry.appInfo.distributeSettings & 2) != 0);
    }

    /**
     * The file name comes from getApkFileName, so an already downloaded file under that name
     * blocks a new prefetch.
     */
    private boolean needsPrefetch(AppEntry entry) {
        if (entry != null) {
            boolean isInstalled = (entry.appInfo.safeState == 1);
            String fileName = AppStoreDownloader.getApkFileName(entry.appInfo);

            return (!isInstalled && !AppStoreDownloader.hasDownloadedFile(fileName));
        } else {
            return false;
        }
    }

    /**
     * Posts a notice that a prefetched APK is ready, with the app's size as sub-text when it is
     * not blank.
     */
    private void showPrefetchNotification(final StoreAppInfo appInfo, final DownloadInfo status) {
        if (appInfo == null || status == null) {
            return;
        }

        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(appInfo.name);

        String strPrepared = String.format(context.
                        getResources().getString(R.string.appstore_prepared_apk_file_on_wifi),
                appInfo.name);
        notificationBuilder.setContentText(strPrepared);
        if (!TextUtils.isEmpty(appInfo.size.trim())) {
            String traffic = String.format(context.getResources()
                    .getString(R.string.appstore_save_traffic_for_you), appInfo.size);
            notificationBuilder.setSubText(traffic);
        }
        notificationBuilder.setSmallIcon(R.drawable.notification_online);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        notificationBuilder.setLargeIcon(bmp);
        notificationBuilder.setAutoCancel(true);

        // update notification with ID
        notifyIndex = (notifyIndex + 1) % 3;
        if (notifyIds[notifyIndex] != 0) {
            notificationManager.cancel(notifyIds[notifyIndex]);
        }
        notifyIds[notifyIndex] = nextNotifyId++;

        // An installed app is launched right away, and its notice gets no content intent;
        // otherwise tapping the notice opens the store screen with the package name and the APK
        // path.
        if (appInfo.safeState == 1) {
            launchApp(appInfo);
        } else {
            Intent notifyIntent = new Intent(context, AppStoreActivity.class);
            notifyIntent.putExtra("isFromNotification", true);
            notifyIntent.putExtra("packageNameSu",
                    appInfo.packageName);
            notifyIntent.putExtra("packagePathSu",
                    status.getFile().getAbsolutePath() + "");
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The notification id doubles as the request code, so each slot keeps its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras only for that id.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context, notifyIds[notifyIndex],
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(resultPendingIntent);
        }

        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        // Issue a notification with notification manager
        notificationManager.notify(notifyIds[notifyIndex], notificationBuilder.build());
    }

    /**
     * Lists at most five app names in the expanded view and adds "..." when there are five or
     * more: 3 apps show three names, and 7 apps show five names and "...". The fixed id -1 makes
     * each call replace the previous update notice, and tapping opens MdmNotifyLaunchActivity with
     * a marker extra.
     */
    private void showUpdateNotification(final List<StoreAppInfo> apps) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(context.getResources().
                getString(R.string.appstore_apps_need_update));
        builder.setSmallIcon(R.drawable.notification_online);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        builder.setLargeIcon(bmp);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle((context.getResources().
                getString(R.string.appstore_apps_need_update)));
        // Moves events into the expanded layout
        int len = apps.size();
        for (int i = 0; i < len && i < 5; i++) {
            StoreAppInfo status = apps.get(i);
            inboxStyle.addLine(status.name);
        }

        if (len >= 5) {
            inboxStyle.addLine("...");
        }
        inboxStyle.setSummaryText((context.getResources().
                getString(R.string.appstore_click_to_view)));
        builder.setStyle(inboxStyle);
        builder.setAutoCancel(true);

        // Creates an explicit intent for an Activity in your app
        Intent proxy = new Intent(context, MdmNotifyLaunchActivity.class);
        proxy.putExtra("com.garsadex.key.KEY_PROXY_INTENT",
                "com.garsadex.extras.EXTRA_FROM_APP_STORE");

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                1, proxy, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification updateNotification = builder.build();
        int notificationId = -1;
        notificationManager.notify(notificationId, updateNotification);
    }
}
