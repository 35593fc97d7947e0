/*
 * Runs one package install off the main thread for the module and reports progress through the
 * callback. Before starting, it broadcasts to SessionCallbackReceiver and signals 0. A false
 * result from doInstall or a cancellation signals -1, while a true result sends nothing further.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Background AsyncTask for installing an app package.
 */
class PackageInstallTask extends AsyncTask<Void, Void, Boolean> {

    private Uri uri;
    private InstallStatusCallback callback;
    final PackageInstallerModule module;

    public PackageInstallTask(PackageInstallerModule module, Uri uri, InstallStatusCallback callback) {
        this.module = module;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // An explicit broadcast makes SessionCallbackReceiver register or unregister its session
        // callback according to the install policy before the install begins.
        Intent persistIntent = new Intent(this.module.context,
                SessionCallbackReceiver.class);
        this.module.context.sendBroadcast(persistIntent);

        this.callback.onInstallResult(0);
    }

    @Override
    protected Boolean doInBackground(Void... nothing) {
        return installInBackground(nothing);
    }

    protected Boolean installInBackground(Void... voids) {
        return this.module.doInstall(this.uri);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onInstallFinished(result);
    }

    protected void onInstallFinished(Boolean result) {
        super.onPostExecute(result);
        // A true result sends no callback.
        if (!result) {
            callback.onInstallResult(-1);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onInstallResult(-1);
    }
}
