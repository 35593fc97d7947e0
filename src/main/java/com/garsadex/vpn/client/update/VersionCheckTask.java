/*
 * Fetches PhoneModule.xml from the configured host in the background, decides whether the client
 * should update, and reports the decision to a VersionCheckListener on the main thread.
 * checkVersion builds the URL with getCheckUrl, downloads the document, loads it into
 * SystemConfiguration and compares the server version against fixed current and minimum versions
 * through updateManager.compareVersion. It leaves its outcome in versionResult and serverVersion.
 * notifyResult and onCancelled read these under updateManager.lock, set the status to
 * UpdateStatusChecked and call the listener.
 */
package com.garsadex.vpn.client.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.https.HttpRequest;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

class VersionCheckTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Stays VERSION_FAIL unless checkVersion reaches a decision, so an early return is reported
     * through onFailure.
     */
    private VersionResult versionResult = VersionResult.VERSION_FAIL;
    private String serverVersion = null;
    final UpdateManager updateManager;
    private VersionCheckListener callback = null;

    @Override
    protected Void doInBackground(Void... params) {
        return checkVersion(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyResult(aVoid);
    }

    // constructor
    public VersionCheckTask(UpdateManager u, VersionCheckListener c) {
        updateManager = u;
        callback = c;
    }

    private String getCheckUrl() {
        // The global host setting is preferred, with the twfid.realLine setting as fallback; with
        // neither, null makes checkVersion stop and report failure.
        String checkUrl = (String)SettingManager.getInstance().getGlobal("global_host");
        if (checkUrl == null) {
            checkUrl = (String)SettingManager.getInstance().lookupSetting("twfid.realLine");
            if (checkUrl == null) {
                Log.logWarn("Updater", "host url is null");
                return null;
            }
        }
        Log.logDebugFormat("Updater", "check url:%s", checkUrl);
        // The path and fixed query are appended to the host, e.g. host h gives
        // h/com/PhoneModule.xml?rnd=0.123456.
        String checkApkURL = checkUrl + "/com/PhoneModule.xml?rnd=0.123456";
        return checkApkURL;
    }

    // function execute in background
    protected Void checkVersion(Void... params) {
        String phoneModuleXml = null;
        HttpRequest httpReq = null;

        String checkApkURL = getCheckUrl();
        if (checkApkURL == null)
            return null;

        // log check apk url
        Log.logInfoFormat("Updater", "check apk url:%s", checkApkURL);

        try {
            // A request error is logged and leaves the content null, which the empty check below
            // treats as failure.
            httpReq = HttpRequest.get(checkApkURL)
                    .setConnectTimeout(30)
                    .setReadTimeout(20)
                    .setKeepAlive(true);
            phoneModuleXml = httpReq.getResponse();
        } catch (SFException e) {
            Log.logErrorThrowable("Updater", "get PhoneModule.xml fail.", e);
        } finally {
            // The request is closed whether or not the response was read.
            IoUtils.closeQuietly(httpReq);
        }

        // load PhoneModule.xml
        if (TextUtils.isEmpty(phoneModuleXml)) {
            Log.logWarn("Updater", "PhoneModule.xml content is empty");
            return null;
        }

        final boolean isBYOD = EMMUtils.isByodVersion();
        // The load type depends on whether this is the BYOD build; on success the raw XML is saved
        // in PrefsStore.
        int type = isBYOD ? 5 : 4;
        Log.logVerbose("Updater", "is BYOD:" + isBYOD);
        if (SystemConfiguration.getInstance().load(type, phoneModuleXml)) {
            PrefsStore.getInstance().setPhoneModule(phoneModuleXml);
        } else {
            // it's not aWork, check if it's vpn
            if (SystemConfiguration.getInstance().load(1, phoneModuleXml)) {
                versionResult = VersionResult.VERSION_OK;
                Log.logWarnFormat("Updater", "aWork connect to vpn %s, this is not recommended",
                        SystemConfiguration.getInstance().getVersion());
            } else {
                Log.logWarn("Updater", "parse PhoneModule.xml fail");
            }

            return null;
        }

        // compare version
        serverVersion = SystemConfiguration.getInstance().getVersion();

        Log.logDebug("Updater", String.format("current version:%s, suport min version:%s, Service version:%s.",
                "7.6.3.4", "7.2.0.0", serverVersion));

        // A parsed document without a version is treated as up to date.
        if (null == serverVersion) {
            // server version null, do not alert update
            Log.logInfo("Updater", "aWork version at server is null,not update");
            versionResult = VersionResult.VERSION_OK;
        } else {
            versionResult = updateManager.compareVersion(
                    "7.6.3.4",
                    "7.2.0.0",
                    serverVersion);
        }

        return null;
    }

    // function execute in main thread
    protected void notifyResult(Void aVoid) {
        synchronized (updateManager.lock) {
            // Status becomes UpdateStatusChecked before the callback check, so the manager leaves
            // the checking state even without a listener.
            updateManager.changeStatus(UpdateStatus.UpdateStatusChecked);

            if (null == callback) {
                Log.logWarn("Updater", "version check callback is null");
                return;
            }

            // has been canceled
            if (isCancelled()) {
                Log.logWarn("Updater", "version check is canceled");
                callback.onCancel();
                return;
            }

            // notify result
            Log.logInfoFormat("Updater", "version check complete, server verion:%s", serverVersion);

            // Only VERSION_FAIL maps to onFailure. Every other result, including
            // VERSION_SERVER_LOWER, goes to onComplete with the server version, which may be null.
            if (versionResult == VersionResult.VERSION_FAIL) {
                callback.onFailure();
            } else {
                callback.onComplete(versionResult, serverVersion);
            }
        }
    }

    // cancel version check task
    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation; it repeats the status
        // change and notifies onCancel.
        super.onCancelled();

        synchronized (updateManager.lock) {
            updateManager.changeStatus(UpdateStatus.UpdateStatusChecked);
            Log.logWarn("Updater", "version check is canceled");

            if (null == callback) {
                Log.logWarn("Updater", "version check callback is null");
                return;
            }

            callback.onCancel();
        }
    }
}
