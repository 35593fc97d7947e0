/*
 * Coordinates update checks and APK downloads through one shared instance. A caller first gets a
 * token from prepare, then passes it to checkVersion or download. These start a VersionCheckTask
 * or ApkDownloadTask only if the token is still the current one and the status machine allows the
 * step. cancel with the same token stops any running tasks and returns the manager to idle. The
 * APK cache record lives in EMMPrefs, and version comparison works on dot-separated parts.
 */
package com.garsadex.vpn.client.update;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.storage.FileStorage;

import java.io.File;

public class UpdateManager {
    private static UpdateManager instance;
    /**
     * Held by prepare, checkVersion, download and cancel while they read and change token, mode,
     * status and the task fields.
     */
    final Object lock;
    private VersionCheckTask versionTask;
    private ApkDownloadTask downloadTask;
    /**
     * Starts at -1 before the first prepare and goes up by one on each successful prepare. It is
     * never reset, so an earlier token stops matching once a newer one exists.
     */
    private volatile int token;
    private UpdateMode mode;
    private UpdateStatus status;
    private boolean throwOnError;

    protected UpdateManager() {
        token = -1;
        lock = new Object();
        initState();
    }

    public static synchronized UpdateManager getInstance() {
        UpdateManager updateManager;
        synchronized (UpdateManager.class) {
            if (instance == null) {
                instance = new UpdateManager();
            }
            updateManager = instance;
        }
        return updateManager;
    }

    private void initState() {
        resetState();
    }

    private void resetState() {
        changeStatus(UpdateStatus.UpdateStatusInit);
        mode = UpdateMode.UpdateModeNone;
    }

    /**
     * Soft assertion: a false condition is always logged but throws a RuntimeException only when
     * throwOnError is set; otherwise execution continues past it.
     */
    void checkParam(boolean condition, String message) {
        if (!condition) {
            Log.logError("Updater", message);
            if (throwOnError) {
                throw new RuntimeException(message);
            }
        }
    }

    /**
     * Grants a token for a new pass. While an exclusive pass holds the manager, any non-exclusive
     * request gets -1, and a non-exclusive holder refuses another non-exclusive request the same
     * way. Example from a fresh manager: prepare(NoExclusive) returns 0, a second
     * prepare(NoExclusive) returns -1, and prepare(Exclusive) then cancels token 0 and returns 1.
     */
    public int prepare(UpdateMode updateMode) {
        checkParam(updateMode != UpdateMode.UpdateModeNone, "param is error, mode can not UpdateModeNone");
        synchronized (lock) {
            int i;
            if (mode == UpdateMode.UpdateModeExclusive && updateMode != UpdateMode.UpdateModeExclusive) {
                Log.logError("Updater", "cur mode is Exclusive, so prepare error");
                i = -1;
            } else if (mode == UpdateMode.UpdateModeNoExclusive && updateMode == UpdateMode.UpdateModeNoExclusive) {
                Log.logError("Updater", "cur mode is NoExclusive, mode is NoExclusive, so prepare error");
                i = -1;
            } else {
                // A live earlier token is cancelled first, stopping its tasks and resetting status
                // and mode before the new ones are set.
                if (token != -1) {
                    Log.logInfo("Updater", updateMode + ", in prepare cancel");
                    cancelToken(token);
                }
                if (changeStatus(UpdateStatus.UpdateStatusPrepare)) {
                    mode = updateMode;
                    i = token + 1;
                    token = i;
                } else {
                    i = -1;
                }
            }
            return i;
        }
    }

    /**
     * Starts the version check for the current token. A stale token, or a status that refuses
     * Checking, is reported through the callback's onFailure rather than an exception. Only the
     * Init status refuses Checking, so the token must come from prepare first.
     */
    public void checkVersion(int requestToken, VersionCheckListener versionCheckCallback) {
        checkParam(versionCheckCallback != null, "param is error, checkVersion param is null or empty");
        synchronized (lock) {
            if (requestToken != token) {
                Log.logErrorFormat("Updater", "checkVersion is error, token:%d, current_token:%d", requestToken, token);
                versionCheckCallback.onFailure();
                return;
            }
            // versionTask is cleared only by cancelToken, so a second check on the same token
            // reaches this check.
            checkParam(versionTask == null, "checkVersion, but cur task is not null");
            if (changeStatus(UpdateStatus.UpdateStatusChecking)) {
                Log.logInfo("Updater", "start version check task");
                VersionCheckTask versionCheckTask = new VersionCheckTask(this, versionCheckCallback);
                versionTask = versionCheckTask;
                versionCheckTask.execute();
            } else {
                versionCheckCallback.onFailure();
            }
        }
    }

    /**
     * Starts the APK download for the current token. A null callback is only logged, and a stale
     * token or refused status goes to onFailure. Downloading is refused from Init and while a
     * download is running, so a token may check and then download, or download directly after
     * prepare.
     */
    public void download(int requestToken, ApkDownloadListener downloadCallback, String version) {
        if (downloadCallback == null) {
            Log.logWarn("Updater", "param is error, download param is null or empty");
            return;
        }
        synchronized (lock) {
            if (requestToken != token) {
                Log.logErrorFormat("Updater", "checkVersion is error, token:%d, current_token:%d", requestToken, token);
                downloadCallback.onFailure();
            } else if (changeStatus(UpdateStatus.UpdateStatusDowning)) {
                Log.logInfo("Updater", "start down apk task");
                ApkDownloadTask downloadTask = new ApkDownloadTask(this, downloadCallback, version);
                this.downloadTask = downloadTask;
                downloadTask.execute();
            } else {
                downloadCallback.onFailure();
            }
        }
    }

    /**
     * Deletes each file whose name starts with aWork_ in the directory from getStoragePath.
     * file.list returns null when the directory cannot be read, and the loop then treats it as
     * empty.
     */
    public static void clearApkFiles() {
        String str = "aWork_";
        String storagePath = UpdateManager.getStoragePath();
        File file = new File(storagePath);
        String[] list = file.list();
        int i = 0;
        while (list != null && i < list.length) {
            if (list[i].startsWith(str)) {
                FileStorage.deleteFile(new File(file, list[i]).getAbsolutePath());
            }
            i++;
        }
        Log.logDebug("Updater", "remove apk cache file complete");
    }

    /**
     * Forgets only the stored cache record; the APK file stays on disk until clearApkFiles removes
     * it.
     */
    public void clearApkCache() {
        Log.logInfo("Updater", "clear apk cache");
        Context context = SFApplication.getContext();
        EMMPrefs.remove(context, "key.string.UPDATE_VERSION");
        EMMPrefs.remove(context, "key.string.UPDATE_FILEPATH");
        EMMPrefs.remove(context, "key.int.UPDATE_SIZE");
        EMMPrefs.remove(context, "key.bool.UPDATE_COMPLETE");
    }

    /**
     * Records a download under the four EMMPrefs keys that loadApkCache reads back. A null version
     * or path is reported through checkParam, but unless that throws, the values are still
     * written.
     */
    final void saveApkCache(String version, String filePath, long size, boolean complete) {
        Log.logInfo("Updater", "add apk cache");
        boolean valid = false;
        if (!(version == null || filePath == null)) {
            valid = true;
        }
        checkParam(valid, "param error, version or filename is null");
        Context context = SFApplication.getContext();
        EMMPrefs.putString(context, "key.string.UPDATE_VERSION", version);
        EMMPrefs.putString(context, "key.string.UPDATE_FILEPATH", filePath);
        EMMPrefs.putLong(context, "key.int.UPDATE_SIZE", size);
        EMMPrefs.putBoolean(context, "key.bool.UPDATE_COMPLETE", complete);
    }

    /**
     * Returns the stored download only if its version equals the requested one, its path names an
     * existing non-empty file, and either the complete flag is false or the file length equals the
     * stored size; any other case is logged and returns null. For example, a stored complete
     * download of 1000 bytes whose file now holds 800 is rejected, while an incomplete one holding
     * 800 bytes is returned with size 800.
     */
    ApkCache loadApkCache(String str) {
        Context context = SFApplication.getContext();
        String storedVersion = EMMPrefs.getString2(context, "key.string.UPDATE_VERSION", null);
        String storedPath = EMMPrefs.getString2(context, "key.string.UPDATE_FILEPATH", null);
        long j = EMMPrefs.getLong2(context, "key.int.UPDATE_SIZE", 0L);
        Boolean bool = EMMPrefs.getBoolean2(context, "key.bool.UPDATE_COMPLETE", false);
        if (storedVersion == null || storedPath == null || storedVersion.isEmpty() || storedPath.isEmpty()) {
            Log.logDebug("Updater", "apk cache config is null");
        } else if (!storedVersion.equals(str)) {
            Log.logWarn("Updater", "cache version is old");
        } else {
            File file = new File(storedPath);
            if (!file.exists()) {
                Log.logWarn("Updater", "apk file is exists");
            } else if (!file.isFile()) {
                Log.logWarn("Updater", "apk file is not a file");
            } else {
                str = "apk file is length is zero";
                long length = file.length();
                if (length == 0) {
                    Log.logWarn("Updater", str);
                } else if (bool == null || !bool.booleanValue() || length == j) {
                    ApkCache apkCache = new ApkCache(this);
                    apkCache.complete = bool;
                    apkCache.size = length;
                    apkCache.path = storedPath;
                    return apkCache;
                } else {
                    Log.logWarn("Updater", "apk size is error, may be broken");
                }
            }
        }
        return null;
    }

    /**
     * Acts only on the current token, and not on -1. It cancels any running check and download
     * with interruption, drops them, and resets status to Init and mode to None. The token value
     * is kept, so the next prepare hands out a higher one.
     */
    private void cancelToken(int requestToken) {
        if (requestToken != token) {
            Log.logWarnFormat("Updater", "cur token:%d not equal cancel token:%d, may be already cancel", token, requestToken);
        } else if (requestToken == -1) {
            Log.logWarn("Updater", "token is -1, can not cancel");
        } else {
            if (versionTask != null) {
                versionTask.cancel(true);
                versionTask = null;
            }
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            resetState();
        }
    }

    public void cancel(int requestToken) {
        synchronized (lock) {
            Log.logInfo("Updater", "cancel token:" + requestToken);
            cancelToken(requestToken);
        }
    }

    public void cancelUpdate(int requestToken) {
        cancel(requestToken);
    }

    /**
     * Checking is refused only from Init, so a check may start again after an earlier check or a
     * download.
     */
    private boolean tryStartChecking() {
        if (status == UpdateStatus.UpdateStatusInit) {
            return false;
        }
        status = UpdateStatus.UpdateStatusChecking;
        return true;
    }

    private boolean tryFinishChecking() {
        if (status != UpdateStatus.UpdateStatusChecking) {
            return false;
        }
        status = UpdateStatus.UpdateStatusChecked;
        return true;
    }

    /**
     * Refused from Init and while a download is already running.
     */
    private boolean tryStartDownloading() {
        if (status == UpdateStatus.UpdateStatusInit || status == UpdateStatus.UpdateStatusDowning) {
            return false;
        }
        status = UpdateStatus.UpdateStatusDowning;
        return true;
    }

    private boolean tryFinishDownloading() {
        if (status != UpdateStatus.UpdateStatusDowning) {
            return false;
        }
        status = UpdateStatus.UpdateStatusDownload;
        return true;
    }

    /**
     * Applies one step of the status machine and reports whether it was allowed. Init and Prepare
     * are always accepted, while Checking, Checked, Downing and Download go through the try
     * methods, and Checked and Download are reached only from their in-progress status. Example:
     * from Prepare, Checking, then Checked, then Downing all succeed, but asking for Download from
     * Checked fails and leaves the status unchanged.
     */
    boolean changeStatus(UpdateStatus updateStatus) {
        UpdateStatus oldStatus = status;
        boolean changed = true;
        Log.logDebugFormat("Updater", "change status, old:%s, new:%s", oldStatus, updateStatus);
        switch (updateStatus) {
            case UpdateStatusInit:
            case UpdateStatusPrepare:
                status = updateStatus;
                break;
            case UpdateStatusChecking:
                changed = tryStartChecking();
                break;
            case UpdateStatusChecked:
                changed = tryFinishChecking();
                break;
            case UpdateStatusDowning:
                changed = tryStartDownloading();
                break;
            case UpdateStatusDownload:
                changed = tryFinishDownloading();
                break;
            default:
                Log.logErrorFormat("Updater", "change status error:%s", updateStatus);
                break;
        }
        if (!changed) {
            Log.logErrorFormat("Updater", "change status error,old:%s, new:%s", status, updateStatus);
        }
        return changed;
    }

    private boolean changeStatusSync(UpdateStatus updateStatus) {
        boolean changeStatus;
        synchronized (updateStatus) {
            changeStatus = changeStatus(updateStatus);
        }
        return changeStatus;
    }

    /**
     * Root of external storage; clearApkFiles scans this directory.
     */
    static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * True when the first version is equal to or above the second, comparing parts as numbers from
     * CommonUtils.parseDigits. When the shared parts match, the first version wins only if it has
     * at least as many parts: 1.2 against 1.2 is true, 1.2 against 1.2.1 is false, and 1.2.1
     * against 1.2 is true. A null for either gives false.
     */
    private boolean isVersionNewer(String[] strArr, String[] baseParts) {
        if (strArr == null || baseParts == null) {
            return false;
        }
        int length = strArr.length > baseParts.length ? baseParts.length : strArr.length;
        for (int i = 0; i < length; i++) {
            int parseDigits = CommonUtils.parseDigits(baseParts[i]);
            int ownNumber = CommonUtils.parseDigits(strArr[i]);
            if (ownNumber > parseDigits) {
                return true;
            }
            if (ownNumber < parseDigits) {
                return false;
            }
        }
        return baseParts.length <= strArr.length;
    }

    /**
     * Decides whether the installed version must update. An empty current or minimum version
     * forces an update, and an empty server version needs none. A server version below the minimum
     * gives VERSION_SERVER_LOWER; otherwise current and server are compared part by part, and a
     * longer server version wins ties. Example: current 1.2, minimum 1.0, server 1.3 passes the
     * minimum test, ties on 1, then 2 < 3 gives VERSION_MUST_UPDATE; current 1.2 against server
     * 1.2.0 also gives VERSION_MUST_UPDATE.
     */
    public VersionResult compareVersion(String currentVersion, String minVersion, String serverVersion) {
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(minVersion)) {
            return VersionResult.VERSION_MUST_UPDATE;
        }
        if (TextUtils.isEmpty(serverVersion)) {
            return VersionResult.VERSION_OK;
        }
        String[] split = currentVersion.split("\\.");
        String[] serverParts = serverVersion.split("\\.");
        if (!isVersionNewer(serverParts, minVersion.split("\\."))) {
            return VersionResult.VERSION_SERVER_LOWER;
        }
        int length = serverParts.length > split.length ? split.length : serverParts.length;
        for (int i = 0; i < length; i++) {
            int parseDigits = CommonUtils.parseDigits(split[i]);
            int serverNumber = CommonUtils.parseDigits(serverParts[i]);
            if (parseDigits > serverNumber) {
                return VersionResult.VERSION_OK;
            }
            if (parseDigits < serverNumber) {
                return VersionResult.VERSION_MUST_UPDATE;
            }
        }
        return serverParts.length > split.length ? VersionResult.VERSION_MUST_UPDATE : VersionResult.VERSION_OK;
    }
}
