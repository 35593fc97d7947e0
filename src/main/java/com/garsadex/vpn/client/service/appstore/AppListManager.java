/*
 * Holds the app store list shared by UI readers and background loaders, with lookup maps by app
 * name, app id and SSO id and a default entry. loadAppList starts an AppListFetchTask whose worker
 * thread calls updateAppList, and replaceAppList follows the same path with a different merge
 * rule. Both merge new data with old entries that are still downloading or installing, sort,
 * rebuild the maps, bump the version and post a change message that AppListHandler delivers on the
 * main thread. Readers either bracket their use with acquireAppList and releaseAppList, or take a
 * snapshot with copyAppList and later test isStale.
 */
package com.garsadex.vpn.client.service.appstore;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AppListManager {
    /**
     * 引用计数。当前访问appList的读取线程数目
     */
    private final AtomicInteger readerCount = new AtomicInteger(0);

    /**
     * 应用列表
     * 读取时增加引用计数；更新时若有线程正在读取，则先复制列表再修改
     */
    private List<AppEntry> appList = new ArrayList<>();

    /**
     * Incremented by every list replacement; a snapshot taken at version 4 is reported stale by
     * isStale once any update moves this to 5.
     */
    private final AtomicInteger version = new AtomicInteger();

    /**
     * Lookup maps refilled by rebuildIndexes; when two entries share a key, the later list
     * position wins.
     */
    private final Map<String, AppEntry> appsByKey = new HashMap<>();
    private final Map<String, AppEntry> appsById = new HashMap<>();
    private final Map<String, AppEntry> appsBySsoId = new HashMap<>();
    /**
     * Last entry whose appInfo.type is 3, or null when no entry has it.
     */
    private AppEntry defaultApp;

    /**
     * Weak references, so registering does not keep a listener alive; the list is touched only on
     * the main thread (add, remove and the handler), so the plain ArrayList has no lock.
     */
    final List<WeakReference<AppListListener>> listeners = new ArrayList<>();
    private final AppListHandler handler = new AppListHandler(Looper.getMainLooper(), this);

    /**
     * Read and written on the main thread: set by loadAppList and reset by
     * AppListFetchTask.onPostExecute.
     */
    int loadState = State.NONE;

    public interface State {
        int NONE = 0;
        int LOADING = 1;
    }

    /**
     * Synchronized so the reader count rises before any update can swap or re-sort the list. The
     * view is read-only but not a copy, so callers must pair this with releaseAppList, or every
     * later update keeps copying.
     */
    @NonNull
    synchronized public List<AppEntry> acquireAppList() {
        readerCount.incrementAndGet();
        return Collections.unmodifiableList(appList);
    }

    public void releaseAppList() {
        readerCount.decrementAndGet();
    }

    /**
     * Copies the current entries into clone under the lock and returns the version they belong to,
     * for later isStale checks.
     */
    public synchronized int copyAppList(@NonNull List<AppEntry> clone) {
        clone.addAll(appList);
        return version.get();
    }

    @MainThread
    public boolean isLoading() {
        return loadState == State.LOADING;
    }

    public boolean isStale(int oldVersion) {
        return oldVersion != version.get();
    }

    public synchronized boolean isAppListEmpty() {
        return appList.isEmpty();
    }

    public synchronized AppEntry getAppByKey(DownloadInfo key) {
        return appsByKey.get(key.getAppName());
    }

    public synchronized AppEntry getAppById(String appId) {
        return appsById.get(appId);
    }

    public synchronized AppEntry getAppBySsoId(String ssoId) {
        return appsBySsoId.get(ssoId);
    }

    public synchronized AppEntry getDefaultApp() {
        return defaultApp;
    }

    @MainThread
    public void loadAppList() {
        // Repeat calls are ignored while a fetch runs; the flag clears only in onPostExecute.
        if (loadState == State.LOADING) return;
        loadState = State.LOADING;
        new AppListFetchTask(this, SettingManager.getInstance().isOfflineLogin())
                .executeOnExecutor(AppServiceHub.cachedExecutor);
    }

    @MainThread
    public void refreshAppList() {
        // Skipped unless SsoInfoManager reports availability; unlike loadAppList, it has no
        // in-progress guard.
        if (!SsoInfoManager.getInstance().isAvailable()) return;
        new AppListSyncTask().executeOnExecutor(AppServiceHub.cachedExecutor);
    }

    /**
     * Runs on the fetch worker thread. The lock makes the merge, index rebuild and version bump
     * atomic for the synchronized lookups, and the message is posted only after the new state is
     * in place.
     */
    final synchronized void updateAppList(List<StoreAppInfo> newList, boolean offline) {
        appList = mergeAppList(newList, offline);
        rebuildIndexes();
        version.incrementAndGet();
        // 消息通知app list改变
        handler.sendEmptyMessage(AppListListener.MSG_APP_LIST_CHANGED);
    }

    public boolean applyAppListJson(String plistStr) {
        // A null parse leaves the list untouched and returns false; an empty parsed list still
        // replaces the current one.
        List<StoreAppInfo> newList = AppInfoUtils.parseAppListJson(plistStr);
        if (newList != null) {
            updateAppList(newList, false);
        }
        return newList != null;
    }

    public String getAppListJson(boolean isNative) {
        String json;
        // With isNative, the cached text from PrefsStore is used, and the network is called only
        // when the cache is null or empty; otherwise it always fetches.
        if (isNative) { //获取自身的缓存的AppList
            Log.logInfo("AppList", "Get native appList");
            String nativeJson = (String) PrefsStore.getInstance().getVpnAppList();
            if (TextUtils.isEmpty(nativeJson)) {
                Log.logInfo("AppList", "appList is empty, connect server...");
                Log.logAssert("AppList", "正在联网请求应用列表");
                json = AppInfoUtils.fetchAppListJson();
            } else {
                json = nativeJson;
            }
        } else {
            Log.logAssert("AppList", "正在联网请求应用列表");
            json = AppInfoUtils.fetchAppListJson();
        }
        return json;
    }

    /**
     * True when the list text from getAppListJson parses as an app list.
     */
    public boolean isValidAppList(String json) {
        return AppInfoUtils.parseAppListJson(json) != null;
    }

    public void onPackageChanged(String packageName) {
        if (TextUtils.isEmpty(packageName)) return;

        boolean changed = false;
        // Held as a reader so that a concurrent update copies the list instead of re-sorting this
        // one mid-iteration.
        List<AppEntry> list = acquireAppList();
        try {
            for (AppEntry entry : list) {
                if (packageName.equals(entry.appInfo.packageName)) {
                    // checkInstallState is called before the ||, so every matching entry is
                    // rechecked even after an earlier one reported a change.
                    changed = entry.appInfo.checkInstallState() || changed;
                }
            }
        } finally {
            releaseAppList();
        }

        // Notifies without bumping the version, because entries changed in place, so isStale does
        // not see this change.
        if (changed) {
            // 消息通知app list改变
            handler.sendEmptyMessage(AppListListener.MSG_APP_LIST_CHANGED);
        }
    }

    @MainThread
    public void addListener(AppListListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    @MainThread
    public void removeListener(AppListListener listener) {
        Iterator<WeakReference<AppListListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            AppListListener l = iterator.next().get();
            // Also prunes references whose listener has already been collected.
            if (l == listener || l == null) iterator.remove();
        }
    }

    private void rebuildIndexes() {
        appsByKey.clear();
        appsById.clear();
        appsBySsoId.clear();
        defaultApp = null;

        for (int i = 0; i < appList.size(); i++) {
            AppEntry entry = appList.get(i);
            // index mirrors the position, so list.get(entry.index) returns this entry until the
            // next rebuild.
            entry.index = i;
            appsByKey.put(entry.status.getAppName(), entry);
            appsById.put(entry.appInfo.appId, entry);
            appsBySsoId.put(entry.appInfo.ssoId, entry);
            if (entry.appInfo.type == 3)
                defaultApp = entry;
        }
    }

    private List<AppEntry> mergeAppList(List<StoreAppInfo> newList, boolean offline) {
        List<AppEntry> oldList = this.appList;

        // 如果后台获取失败返回的应用列表为空，保留原列表
        if (newList == null) {
            // With no data, offline yields an empty list. Otherwise the old entries are re-sorted,
            // after being copied if a reader holds them, because sortAppList works in place.
            if (offline) {
                Log.logInfo("AppList", "clear old AppList");
                return new ArrayList<>();
            }
            if (readerCount.get() > 0) {
                Log.logInfo("AppList", "someone is reading AppList, copy it");
                oldList = new ArrayList<>(oldList);
            }
            return sortAppList(oldList);
        }

        List<AppEntry> reserved;
        // Offline results keep no old entries, so in-progress downloads are not carried over.
        if (offline) {
            reserved = Collections.emptyList();
        } else {
            reserved = oldList;
        }

        List<AppEntry> results = new ArrayList<>();
        for (StoreAppInfo info : newList) {
            DownloadInfo status = offline ? new DownloadInfo(info) : new DownloadInfo(info);
            results.add(new AppEntry(info, status));
        }

        // 旧列表中状态为1或2的应用，若新列表中有相同appId和mark的应用，则用新信息更新并保留旧条目
        for (AppEntry oldItem : reserved) {
            int state = oldItem.status.getState();
            if (state != 1 && state != 2) {
                continue;
            }
            for (int i = 0; i < results.size(); i++) {
                AppEntry entry = results.get(i);
                if (entry.appInfo.appId.equals(oldItem.appInfo.appId) &&
                        entry.appInfo.mark.equals(oldItem.appInfo.mark)) {
                    // The old entry, with its DownloadInfo, takes the new slot after absorbing the
                    // new app data, so download progress survives. Example: an old appId 12,
                    // mark_a entry in state 1 replaces the new appId 12, mark_a entry, while the
                    // same old entry in state 0 is dropped.
                    oldItem.appInfo.copyFrom(entry.appInfo);
                    results.set(i, oldItem);
                }
            }
        }

        return sortAppList(results);

    }

    /**
     * 对应用列表排序
     * 先按时间降序排序，再按safeState分组，分组顺序为2、0、1、3
     */
    private static List<AppEntry> sortAppList(@NonNull List<AppEntry> appList) {
        // Lists of zero or one entry are returned as they are. Sorting happens in place, the same
        // list being cleared and refilled, and entries whose safeState is outside 0 to 3 are left
        // out. Example: A(safeState 0, time 5), B(2, 3) and C(0, 9) sort to C, A, B by time and
        // regroup to B, C, A.
        if (appList.size() < 2) return appList;

        List<AppEntry> installedList = new ArrayList();
        List<AppEntry> downloadList = new ArrayList();
        List<AppEntry> openList = new ArrayList();
        List<AppEntry> vpnAppList = new ArrayList();

        AppTimeComparator comparator = new AppTimeComparator();
        Collections.sort(appList, comparator);

        for (AppEntry entry : appList) {
            switch (entry.appInfo.safeState) {
                case 2:
                    installedList.add(entry);
                    break;
                case 1:
                    openList.add(entry);
                    break;
                case 0:
                    downloadList.add(entry);
                    break;
                case 3:
                    vpnAppList.add(entry);
                    break;
                default:
                    break;
            }
        }
        appList.clear();
        appList.addAll(installedList);
        appList.addAll(downloadList);
        appList.addAll(openList);
        appList.addAll(vpnAppList);

        return appList;
    }

    /**
     * Same flow as updateAppList, but merged through diffAppList, which can keep old entries that
     * the new data no longer lists.
     */
    synchronized void replaceAppList(List<StoreAppInfo> newList) {
        appList = diffAppList(newList);
        rebuildIndexes();
        version.incrementAndGet();
        // 消息通知app list改变
        handler.sendEmptyMessage(AppListListener.MSG_APP_LIST_CHANGED);
    }


    private List<AppEntry> diffAppList(List<StoreAppInfo> newList) {
        List<AppEntry> oldList = this.appList;

        // Copied up front because the loop below removes items from oldList and sortAppList
        // reorders it.
        if (readerCount.get() > 0) {
            Log.logInfo("AppList", "someone is reading AppList, copy it");
            oldList = new ArrayList<>(oldList);
        }

        // 如果新列表为空，只对旧应用列表排序
        if (newList == null) {
            return sortAppList(oldList);
        }

        List<AppEntry> results = new ArrayList<>();
        for (StoreAppInfo info : newList) {
            DownloadInfo status = new DownloadInfo(info);
            results.add(new AppEntry(info, status));
        }

        // mark相同时，状态为1或2的旧条目用新信息更新并替换新条目，其余旧条目删除
        // mark不同而appId相同时，若旧条目状态为1或2或safeState为1，则删除
        for (Iterator<AppEntry> iterator = oldList.iterator(); iterator.hasNext(); ) {
            AppEntry oldItem = iterator.next();
            int state = oldItem.status.getState();

            boolean isDownLoading = (state == 1);
            boolean isInstalling = (state == 2);
            boolean isOpenApp = (oldItem.appInfo.safeState == 1);

            for (int i = 0; i < results.size(); i++) {
                AppEntry newitem = results.get(i);
                if (TextUtils.equals(newitem.appInfo.mark, oldItem.appInfo.mark)) {
                    if (isDownLoading || isInstalling) {
                        oldItem.appInfo.copyFrom(newitem.appInfo);
                        results.set(i, oldItem);
                        iterator.remove();
                    } else { //不在下载则直接删除
                        iterator.remove();
                    }
                    break;
                } else if (!TextUtils.equals(newitem.appInfo.mark, oldItem.appInfo.mark) &&
                        TextUtils.equals(newitem.appInfo.appId, oldItem.appInfo.appId)) {
                    // When the appId matches but the mark differs, scanning goes on if the old
                    // entry is idle and its safeState is not 1. Example: an idle old appId 7,
                    // mark_a entry next to a new appId 7, mark_b entry leaves both in the list.
                    if (isOpenApp || isDownLoading || isInstalling) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        // 剩余的旧条目与新条目合并后排序
        oldList.addAll(results);
        // Unmatched old entries stay beside the new ones; old entries moved into results were
        // removed from oldList, so each appears once.
        return sortAppList(oldList);
    }
}
