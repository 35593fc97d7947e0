/*
 * Drives one background update pass. checkVersionOnStart takes a non-exclusive token from
 * UpdateManager and asks for a version check, VersionCheckCallback and DownloadCallback react to
 * the results, and the small task classes carry each next step onto the main thread through
 * mainHandler. Those helpers share updateToken and newVersion through package access, so the token
 * must come from checkVersionOnStart before any of them runs. The paths that end a pass post
 * cancelUpdate, which frees the token so that another non-exclusive prepare can succeed.
 */
package com.garsadex.vpn.client.update;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ConnectActivity;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class AutoUpdateClient {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private VersionCheckListener checkCallback = new VersionCheckCallback(this);
    ApkDownloadListener downloadCallback = new DownloadCallback(this);
    int updateToken;
    String newVersion;
    private Context context;

    public AutoUpdateClient(Context context) {
        if (context == null) {
            Log.logError("Updater", "autoupdateclent construc error, context is null");
        }
        this.context = context;
        initialize();
    }

    public void initialize() {
    }

    protected boolean isForceUpdate() {
        // Reads the stored force-update flag, which is false when unset; ForceUpdateClient
        // overrides this to skip the download.
        return EMMPrefs.getBoolean2(this.context, "key.boolean.FORCE_UPDATE", false);
    }

    public void checkVersionOnStart() {
        updateToken = UpdateManager.getInstance().prepare(UpdateMode.UpdateModeNoExclusive);
        Log.logInfoFormat("Updater","start check version on application start, mtoken:%d",updateToken);
        // prepare returns -1 while an exclusive or another non-exclusive pass holds the manager,
        // so no check is started.
        if (updateToken == -1) {
            Log.logError("Updater", "prepare auto check error");
        } else {
            UpdateManager.getInstance().checkVersion(updateToken, checkCallback);
        }
    }

    static public void clearState() {
    }

    final void startUpdate(String version) {
        mainHandler.post(new ApplyUpdateTask(this,version));
    }

    final void postUpdateNotification() {
        mainHandler.post(new NotifyUpdateTask(this));
    }

    final void showUpdateNotification() {
        final String title = context.getString(R.string.notify_update_title);
        final String content = context.getString(R.string.notify_update_content);
        UpdateNotifier.getInstance().showNotification(title, content, newVersion);
    }

    final void launchUpdateActivity() {
        Intent launchIntent = new Intent(context, ConnectActivity.class);
        // NEW_TASK is required because the context here need not be an Activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("com.garsadex.vpn.client.intent.extra.UPDATE_VERSION", true);
        context.startActivity(launchIntent);
    }

    final void cancelUpdate() {
        mainHandler.post(new CancelUpdateTask(this));
    }

    final boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a Wi-Fi connection counts, so on mobile data ApplyUpdateTask posts a notice instead
        // of downloading.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
