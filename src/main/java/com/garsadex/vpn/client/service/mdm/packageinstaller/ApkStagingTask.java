/*
 * Copies an apk from a content URI into a temporary file under the activity's cache folder on a
 * background thread. Back on the main thread, it stores that file's path on the activity and asks
 * the activity to parse the apk. A missing URI, a null stream, an IOException or a cancellation
 * yields a null result, and a null result leaves the activity untouched. A cancelled task goes to
 * an empty hook instead of the parse step.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the apk behind a content URI into a cache file and hands the copy to
 * the activity for parsing.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class ApkStagingTask extends AsyncTask<Uri, Void, File> {

    final PackageInstallerActivity activity;

    ApkStagingTask(PackageInstallerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected File doInBackground(Uri... params) {
        return stageApk(params);
    }

    protected File stageApk(Uri[] params) {
        File stapledApk = null;
        // With no URI the task skips all work and returns null.
        if (params != null && params.length > 0) {
            Uri packageURI = params[0];
            // first copy the apk from the content URI into the cache
            try {
                File cacheDir = new File(activity.getCacheDir(), "vpnclient/.cache/");
                if (!cacheDir.exists()){
                    cacheDir.mkdirs();
                }else {
                    // Cleanup is all or nothing: with seven or more entries present, every one is
                    // deleted. After the new copy is added, the folder therefore holds at most
                    // seven files. For example, six old files plus the new copy make seven, while
                    // seven old files are all removed and only the new copy remains. listFiles can
                    // return null, hence the null check.
                    File[] cachedApk = cacheDir.listFiles();
                    if (null != cachedApk && cachedApk.length > 6) {
                        for (File file : cachedApk) {
                            file.delete();
                        }
                    }
                }

                // createTempFile gives each staging a unique name, so earlier copies are not
                // overwritten.
                stapledApk = File.createTempFile("package", ".apk", cacheDir);
                try (InputStream in = activity.getContentResolver().openInputStream(packageURI);
                     OutputStream out = in != null ? new FileOutputStream(stapledApk) : null) {
                    if (null == in) {
                        return null;
                    }
                    byte[] buffer = new byte[4096];
                    int len;
                    // read returns -1 at end of stream; a zero-length read writes nothing and the
                    // loop continues.
                    while ((len = in.read(buffer)) >= 0) {
                        // Cancellation is checked once per 4 KB chunk, so a cancelled copy stops
                        // within one chunk and reports null.
                        if (isCancelled()) {
                            return null;
                        }
                        out.write(buffer, 0, len);
                    }
                }

            } catch (IOException e) {
                Log.logWarnThrowable("PackageInstallerActivity", "Error staging apk from content URI", e);
                // The partial copy is removed, so a failed staging leaves no file behind and
                // returns null.
                if (stapledApk != null) {
                    stapledApk.delete();
                    stapledApk = null;
                }
            }
        }
        return stapledApk;
    }


    protected void onApkStaged(File result) {
        // The result can arrive after the activity has closed; in that case the activity is not
        // touched.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (result != null) {
                // parse the staged apk file
                activity.apkPath = result.getAbsolutePath();
                activity.parseApkPath(activity.apkPath);
            }
        }
    }

    protected void onStagingCancelled(File result) {

    }

    @Override
    protected void onPostExecute(File result) {
        onApkStaged(result);
    }

    @Override
    protected void onCancelled(File result) {
        onStagingCancelled(result);
    }
}
