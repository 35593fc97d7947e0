/*
 * Shows the app store list and turns taps on its items into downloads, installs, app launches, SSO
 * logins and uninstall prompts. The shared app list, downloader and icon cache come from the
 * AppServiceHub singleton and feed an AppStoreAdapter. This activity listens to those three
 * sources, and to a push receiver, only between onResume and onPause, while the refresh receiver
 * lives from onCreate to onDestroy. Every list or download event ends in refreshItemStates and
 * refreshUi, which rebuild each item's download state from APK files on disk and show or hide the
 * update-all button. Intent extras set by notifications or downloads lead straight to an install
 * or an uninstall prompt.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.OrientationUtils;
import com.garsadex.vpn.client.phone.setting.utils.CustomDialog;
import com.garsadex.vpn.client.service.appstore.AppEntry;
import com.garsadex.vpn.client.service.appstore.StoreAppInfo;
import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.appstore.AppIconCache;
import com.garsadex.vpn.client.service.appstore.AppListListener;
import com.garsadex.vpn.client.service.appstore.AppListManager;
import com.garsadex.vpn.client.service.appstore.AppServiceHub;
import com.garsadex.vpn.client.service.appstore.AppStoreDownloader;
import com.garsadex.vpn.client.service.appstore.DownloadInfo;
import com.garsadex.vpn.client.service.appstore.DownloadListener;
import com.garsadex.vpn.client.service.appstore.IconLoadListener;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.OnLineManager;
import com.garsadex.vpn.client.service.netmonitor.NetworkInfoHelper;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;

import junit.framework.AssertionFailedError;

public class AppStoreActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, ItemClickCallback, ItemLongClickCallback, DownloadListener,
        IconLoadListener, AppListListener {

    AppListManager appList;
    AppServiceHub serviceManager;
    private AppStoreAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    AppStoreDownloader downloader;
    private AppIconCache taskManager;
    /**
     * Created with the activity and never reassigned; registered in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver pushReceiver = new PushReceiver(this);
    /**
     * Registered once in onCreate and unregistered in onDestroy; it is set to null on onCreate's
     * early-restart path so that onDestroy skips unregistering a receiver that was never
     * registered.
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
    private LinearLayout emptyLayout;
    /**
     * Holds the most recent dialog opened by the show*Dialog helpers so onDestroy can dismiss it;
     * showUninstallDialog keeps its dialog in a local variable and is not tracked here.
     */
    private CustomDialog dialog;
    private Button operateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With no VPN state the app restarts at its entry point instead of building this screen;
        // super.onCreate gets null so no saved state is restored, and every field set below stays
        // null on this path.
        if (CommonUtils.isVpnStateNone()) {
            super.onCreate(null);
            Log.logWarn("AppStoreActivity", "aWork has crash. so restart");
            refreshReceiver = null;
            CommonUtils.restartToEntry(this);
            return;
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_appstore);
        initToolbar();
        this.serviceManager = AppServiceHub.getInstance();
        this.appList = this.serviceManager.getAppList();
        this.downloader = this.serviceManager.getDownloader();
        this.taskManager = this.serviceManager.getIconCache();

        initListView();
        // The initial refresh runs only on a fresh start, not when the activity is recreated from
        // saved state; it is posted to the layout's queue, so it runs after onCreate returns.
        if (savedInstanceState == null) {
            refreshLayout.post(new RefreshRunnable(this));
        }

        registerRefreshReceiver();

        // Download extras are handled before notification extras here; onNewIntent uses the
        // opposite order.
        Intent intent = getIntent();
        handleDownloadIntent(intent);
        handleNotificationIntent(intent);

        OrientationUtils.applyOrientation(this);
    }

    private void handleNotificationIntent(Intent intent) {
        // The flag is cleared on the Intent at once, so a later pass over the same Intent object
        // returns early instead of prompting twice.
        boolean isFromNotification = intent.getBooleanExtra("isFromNotification", false);
        intent.putExtra("isFromNotification", false);
        if (!isFromNotification) {
            return;
        }
        String packageNameSu = intent.getStringExtra("packageNameSu");
        String packagePath = intent.getStringExtra("packagePathSu");
        File file = null;
        // A null packagePathSu makes the File constructor throw NullPointerException; it is
        // swallowed and file stays null, which leads to the "uninstalled" toast.
        try {
            file = new File(packagePath);
        } catch (Exception ignored) {
        }
        // No APK on disk shows a toast; an APK whose package is already installed asks to
        // uninstall; otherwise the system package installer is opened on the file.
        if (file == null || !file.exists()) {
            Toast.makeText(getApplicationContext(), R.string.appstore_toast_uninstalled, Toast.LENGTH_SHORT).show();
        } else {
            if (AppInfoUtils.isInstalled(this, packageNameSu)) {
                showUninstallDialog(packageNameSu);
            } else {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = EMMUtils.getFileUri(this, file);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Only content URIs get a permission grant for the activities that can handle the
                // install intent; other URI schemes are passed on as they are.
                if (uri != null && TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                    EMMUtils.grantUriPermissionToActivities(this, installIntent, uri);
                }
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(installIntent);
            }
        }
    }

    private void showUninstallDialog(String packageName) {
        CustomDialog exchangeDialog = new CustomDialog.Builder(this)
                .setTitle(R.string.notice)
                .setMessage(R.string.appstore_alert_uninstall)
                .setPositiveButton(R.string.appstore_alert_confirm, new UninstallConfirmListener(this, packageName))
                .setNegativeButton(R.string.appstore_alert_cancel, new DialogDismissListener(this))
                .create();
        exchangeDialog.show();
    }

    private void handleDownloadIntent(Intent intent) {
        // Same clear-then-check pattern as handleNotificationIntent; when packageNameUninstall is
        // absent, nothing happens.
        boolean isFromNormalDownload = intent.getBooleanExtra("isFromNormalDownload", false);
        intent.putExtra("isFromNormalDownload", false);
        if (!isFromNormalDownload) {
            return;
        }
        String packageName = intent.getStringExtra("packageNameUninstall");
        if (packageName != null) {
            showUninstallDialog(packageName);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // init
    ///////////////////////////////////////////////////////////////////////////
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_appstore);
        toolbar.setTitle(R.string.appstore_title);                      //标题
        operateButton = (Button) findViewById(R.id.btn_operate_app);    //更新全部按钮
        operateButton.setText(R.string.appstore_update_all);
        operateButton.setOnClickListener(new ActionClickListener(this));
    }

    private void initListView() {
        emptyLayout = (LinearLayout) findViewById(R.id.layout_appstore_null);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_app_store);
        refreshLayout.setColorSchemeColors(Color.parseColor("#3F51B5"),
                Color.parseColor("#303F9F"),
                Color.parseColor("#FF4081"));
        refreshLayout.setOnRefreshListener(this);

        ListView listView = (ListView) findViewById(R.id.appstore_app_list);
        // The adapter shares appList and the icon cache; taps on an item's button come back
        // through onItemClick2 and onItemLongClick, and taps on a whole row come back through
        // onItemClick.
        adapter = new AppStoreAdapter(getApplicationContext(), appList, taskManager);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Results arrive later through onAppListChanged, and only while this activity is
        // registered as a listener.
        this.appList.loadAppList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events sent while the activity was paused are not received, so after re-registering, the
        // adapter is re-synced from appList and the item states are recomputed.
        registerPushReceiver();
        appList.addListener(this);
        downloader.addListener(this);
        taskManager.addListener(this);

        adapter.updateAppList(appList);
        refreshItemStates();
        refreshUi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
        handleDownloadIntent(intent);
        setIntent(intent);
        // After the new intent's prompts are handled, the list is reloaded.
        appList.loadAppList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        taskManager.removeListener(this);
        downloader.removeListener(this);
        appList.removeListener(this);
        unregisterPushReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterRefreshReceiver();
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //events
    ///////////////////////////////////////////////////////////////////////////
    // 空View
    private void updateEmptyView() {
        // A null or empty app list shows the empty placeholder; otherwise the placeholder is
        // removed from layout.
        boolean show = appList == null || appList.isAppListEmpty();
        int visibility = show ? View.VISIBLE : View.GONE;
        emptyLayout.setVisibility(visibility);
    }

    ///////////////////////////////////////////////////////////////////////////
    //implementation of AppListListener,APP列表监听事件，在刷新列表的时候执行。
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onAppListChanged(AppListManager appListManager) {
        Log.logInfo("AppStoreActivity", "app list has updated");
        // HideRefreshRunnable runs 800 ms later; refreshUi below may stop the spinner sooner if
        // appList no longer reports loading.
        refreshLayout.postDelayed(new HideRefreshRunnable(this), 800);
        adapter.updateAppList(appListManager);
        updateEmptyView();

        refreshItemStates();
        refreshUi();
    }

    /**
     * Download state is rebuilt from the files on disk. An entry that is not installed and has
     * state 0 or 3 becomes 2 when its APK file exists, and a state of 2 falls back to 0 when the
     * file is gone. State 1 (downloading) is never overwritten, and installed entries are skipped.
     */
    private void refreshItemStates() {
        //获取已经存在的安装文件，作为item更新的凭证
        // safeState 1: installed; download state 0: normal, 1: downloading, 2: downloaded
        for (AppEntry entry : adapter.getAppList()) {
            if (entry.appInfo.safeState == 1) {
                continue;
            }
            String downloadedFileName = AppStoreDownloader.getApkFileName(entry.appInfo);
            if (AppStoreDownloader.hasDownloadedFile(downloadedFileName)) {
                if (entry.status.getState() != 1) {
                    entry.status.setState(2);
                }
            } else {
                if (entry.status.getState() != 1) {
                    entry.status.setState(0);
                }
            }
        }
    }

    /**
     * Offline shows a toast, Wi-Fi starts the downloads at once, and any other network asks first
     * through showUpdateNetworkDialog.
     */
    final void updateAll() {
        if (!NetworkInfoHelper.isNetworkConnected(this)) {
            Toast.makeText(getApplicationContext(), R.string.connect_error_network, Toast.LENGTH_SHORT).show();
        } else if (NetworkInfoHelper.isWifiConnected(this)) {
            downloadPending();
        } else {
            showUpdateNetworkDialog();
        }
    }

    final void downloadPending() {
        // safeState 2: update available
        for (AppEntry entry : adapter.getAppList()) {
            // Keep this condition identical to the one in updateButtonVisibility, so the button is
            // visible exactly when this loop would start something: an update is available and the
            // entry is neither downloading nor downloaded.
            if (entry.appInfo.safeState == 2 &&
                    entry.status.getState() != 1 &&
                    entry.status.getState() != 2) {
                downloader.startDownload(entry.status, entry.appInfo, false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void updateButtonVisibility() {
        boolean exists = false;
        for (AppEntry entry : adapter.getAppList()) {
            if (entry.appInfo.safeState == 2 &&
                    entry.status.getState() != 1 &&
                    entry.status.getState() != 2) {
                exists = true;
                break;
            }
        }
        // INVISIBLE rather than GONE keeps the toolbar layout from shifting when the button
        // toggles.
        operateButton.setVisibility(exists ? View.VISIBLE : View.INVISIBLE);
    }

    //刷新更新状态
    public void refreshUi() {
        // The spinner is stopped only once appList reports it has finished loading.
        if (!appList.isLoading()) {
            refreshLayout.setRefreshing(false);
        }
        updateButtonVisibility();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick2(@NonNull final AppEntry entry) {
        // Dispatches on safeState first: 1 launches the app, 3 asks to uninstall, and any other
        // value falls through to the download state.
        if (entry.appInfo.safeState == 1) {
            // The secure browser check may answer with a dialog instead; otherwise the app is
            // launched, and the toast appears only when that fails.
            if (!serviceManager.confirmSecureBrowser(this, entry.appInfo)) {
                if (!serviceManager.launchApp(entry.appInfo)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.appstore_launch_app_failed) + entry.appInfo.name,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (entry.appInfo.safeState == 3) {
            showUninstallItemDialog(entry);
        } else {
            switch (entry.status.getState()) {
                // State 3 is handled like 0, so a tap starts a new download, subject to the same
                // network checks as updateAll.
                case 3:
                case 0:
                    if (!NetworkInfoHelper.isNetworkConnected(this)) {
                        Toast.makeText(getApplicationContext(), R.string.connect_error_network, Toast.LENGTH_SHORT).show();
                    } else if (NetworkInfoHelper.isWifiConnected(this)) {
                        downloader.startDownload(entry.status, entry.appInfo, false);
                        refreshUi();
                    } else {
                        showNetworkDialog(entry);
                    }
                    break;
                case 1: {
                    // A tap during a download cancels it.
                    downloader.cancelDownload(entry.status);
                    refreshUi();
                    break;
                }
                case 2: {
                    File file = AppStoreDownloader.getApkFile(entry.appInfo);
                    // A downloaded entry whose APK has gone drops back to state 0; if the package
                    // is already installed, the user is asked to uninstall first; otherwise the
                    // APK is installed.
                    if (file == null || !file.exists()) {
                        entry.status.setState(0);
                    } else if (AppInfoUtils.isInstalled(this, entry.appInfo.packageName)) {
                        showUninstallDialog(entry.appInfo.packageName);
                    } else {
                        serviceManager.installApk(file, entry.appInfo);
                    }
                    break;
                }
                default:
                    // Download states outside 0 to 3 end in a junit AssertionFailedError.
                    throw new AssertionFailedError("unreachable code");
            }
        }
    }

    @Override
    public void onItemLongClick(@NonNull final AppEntry entry) {
        Log.logInfo("AppStoreActivity", "onItemButtonLongClick: " + entry.appInfo.safeState);
        // Long clicks act only on installed apps and need the online state; otherwise they only
        // log.
        if (entry.appInfo.safeState == 1) {
            if (!OnLineManager.getInstance().isOnline()) {
                Toast.makeText(getApplicationContext(), R.string.appstore_sso_not_online_tips, Toast.LENGTH_SHORT).show();
            } else {
                showSsoConfirmDialog(entry);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //implementation of DownloadListener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onDownloadStart(DownloadInfo status, StoreAppInfo appInfo) {
        // Only the row whose app matches the download key is redrawn, not the whole list.
        adapter.refreshItem(appList.getAppByKey(status));
    }

    @Override
    public void onDownloadComplete(DownloadInfo status, StoreAppInfo appInfo) {
        Log.logDebug("AppStoreActivity", " onDownloadCompleted: " + status.getAppName());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadFailed(DownloadInfo status, StoreAppInfo appInfo) {
        Log.logDebug("AppStoreActivity", "onDownloadFailed: " + status.getAppName());
        // A failed download has its status reset before the UI is refreshed, so the item can be
        // tapped to start again.
        status.reset();
        refreshUi();
    }

    ///////////////////////////////////////////////////////////////////////////
    // implementation interface AdapterView.OnItemClickListener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A whole-row tap only asks the adapter to update that position; downloads and launches
        // come from the item's button through onItemClick2.
        adapter.requestItemUpdate(position);
    }

    ///////////////////////////////////////////////////////////////////////////
    // receivers
    ///////////////////////////////////////////////////////////////////////////
    private void registerRefreshReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.garsadex.action.ACTION_REFRESH_UI");
        registerReceiver(refreshReceiver, f);
    }

    private void unregisterRefreshReceiver() {
        // The null check covers onCreate's early-restart path, which clears refreshReceiver
        // without registering it.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    private void registerPushReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.garsadex.action.ACTION_PUSH_APP_UPDATED");
        registerReceiver(pushReceiver, f);
    }

    private void unregisterPushReceiver() {
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
    }

    /**
     * Shown when a single item is tapped on a non-Wi-Fi network; the confirm listener gets the
     * entry so it can act on that item.
     */
    private void showNetworkDialog(AppEntry entry) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.network_notify);
        builder.setMessage(R.string.network_notify_msg);
        builder.setPositiveButton(R.string.ok,
                new UninstallDialogListener(this, entry));

        builder.setNegativeButton(R.string.cancel,
                new DismissDialogListener(this));
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The update-all counterpart of showNetworkDialog; its confirm listener takes no entry.
     */
    private void showUpdateNetworkDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.network_notify);
        builder.setMessage(R.string.network_notify_msg);
        builder.setPositiveButton(R.string.ok,
                new RetryDialogListener(this));
        builder.setNegativeButton(R.string.cancel,
                new HideDialogListener(this));
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown when an item with safeState 3 is tapped.
     */
    private void showUninstallItemDialog(AppEntry entry) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.uninstall_notify);
        builder.setMessage(R.string.uninstall_notify_msg);
        builder.setPositiveButton(R.string.ok,
                new ExecuteDialogListener(this, entry));
        builder.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
        dialog = builder.create();
        dialog.show();
    }

    //sso确认登录
    private void showSsoConfirmDialog(final AppEntry entry) {
        // Reached only from a long click on an installed app while online.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.notice)
                .setMessage(R.string.appstore_sso_confirm_content)
                .setPositiveButton(android.R.string.ok, new SsoEnterDialogListener(this, entry))
                .setNegativeButton(android.R.string.cancel, new CloseDialogListener(this));
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onImageLoaded(String key, Object value) {

        // Any loaded icon redraws the whole list; the key and value are not used.
        adapter.notifyDataSetChanged();
    }
}
