/*
 * Downloads the update APK in the background with resumable HTTPS requests and reports progress
 * and the outcome to an ApkDownloadListener. doInBackground checks external storage first.
 * runDownload then asks prepareDownloadInfo for the cached target file, connects with a Range
 * header starting at the local file length, streams the body to disk and records the new size and
 * completeness through UpdateManager.saveApkCache. Progress and results are delivered on the main
 * thread under updateManager.lock. Both the finish path and onCancelled set the manager status to
 * UpdateStatusDownload before calling the listener. runDownload returns 0 on completion, -1 on
 * failure and 1 on cancellation.
 */
package com.garsadex.vpn.client.update;

import android.os.AsyncTask;
import android.os.Environment;

import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.utils.storage.FileStorage;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;

import javax.net.ssl.HttpsURLConnection;

class ApkDownloadTask extends AsyncTask<Void, Integer, Integer>
{
    private String serverVersion;
    private ApkDownloadListener callback;
    private String storageDir;
    /**
     * Default name patterns take the directory and version, and the repaired pattern adds a
     * millisecond timestamp; the constructor reassigns both, using the std variants for BYOD
     * builds.
     */
    private String apkNameFormat = "%s/aWork_%s.apk";
    private String repairedNameFormat = "%s/aWork_%s_%d.apk";
    /**
     * Set only when the cache already marks the file complete; passed to onComplete so the
     * listener can tell a reused file from a fresh download.
     */
    private boolean downloadComplete;
    /**
     * Target file path, set at the start of runDownload and reported by deliverResult.
     */
    private String apkPath;

    final UpdateManager updateManager;

    @Override
    protected Integer doInBackground(Void... params) {
        return checkStorageAndDownload(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    // constructor
    public ApkDownloadTask(UpdateManager u, ApkDownloadListener c, String ver)
    {
        updateManager = u;
        // Null arguments are only logged here; a null callback makes the result methods log and
        // return, and a null version is checked again with checkParam in prepareDownloadInfo.
        if (null == c || null == ver) {
            Log.logWarn("Updater", "downtask err, callback or serverversion is null");
        }
        callback = c;
        serverVersion = ver;
        // Despite the field name this holds the download URL from EMMUtils.getAWorkDownloadUrl;
        // runDownload passes it to openConnection3.
        storageDir = EMMUtils.getAWorkDownloadUrl();

        if (EMMUtils.isByodVersion()) {
            apkNameFormat = "%s/aWork_std_%s.apk";
            repairedNameFormat = "%s/aWork_std_%s_%d.apk";
        } else {
            apkNameFormat = "%s/aWork_%s.apk";
            repairedNameFormat = "%s/aWork_%s_%d.apk";
        }
    }

    // open https connection
    private HttpsURLConnection openConnection3(String urlStr)
    {
        HttpsURLConnection res = null;
        try {
            URL url = new URL(urlStr);
            // If the URL does not yield an HttpsURLConnection, the cast throws, and the generic
            // catch below turns that into a null return.
            res = (HttpsURLConnection)url.openConnection();
            res.setRequestMethod("GET");
            // Connecting times out after 10 seconds and each read after 60 seconds.
            res.setConnectTimeout(10000);
            res.setReadTimeout(60000);
            res.setInstanceFollowRedirects(true);
            return res;
        }
        catch (IOException e){
            Log.logWarn("Updater", "Failed init https connection: " + e.getMessage());
        }
        catch (Exception e) {
            Log.logWarn("Updater", "Failed init https connection: " + e.getMessage());
        }

        return null;
    }

    // try connect, retry 3 times
    private boolean connectWithRetry(HttpsURLConnection con) {
        boolean res = false;
        int responseCode = 0;
        final int maxCount = 3;

        // Up to three attempts on the same connection object. Only 200 or 206 counts as success;
        // other codes disconnect and try again, and an IOException just moves on to the next
        // attempt.
        for (int retryCount = 0; retryCount < maxCount; ++retryCount) {
            try {
                if (isCancelled())
                    break;
                con.connect();
                responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK ||
                        responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    res = true;
                    break;
                } else {
                    con.disconnect();
                    Log.logVerbose("Updater", "HTTP response code: " + responseCode);
                }
            } catch (IOException e) {
                Log.logErrorThrowable("Updater", "Failed request apk file: ", e);
            }
        }
        return res;
    }

    // check file exists
    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    // prepare apk cache information
    private ApkCache prepareDownloadInfo() {
        updateManager.checkParam(serverVersion != null, "server version string is null");

        ApkCache modal = updateManager.loadApkCache(serverVersion);
        if (null == modal) {
            // no cache for this version, clear old cache
            String apkDirPath = UpdateManager.getStoragePath();
            modal = new ApkCache(updateManager);
            modal.path = String.format(apkNameFormat, apkDirPath, serverVersion);
            modal.complete = false;
            modal.size = 0;
            updateManager.clearApkCache();
            UpdateManager.clearApkFiles();

            // cached version file exists
            if (fileExists(modal.path)) {
                modal.path = String.format(repairedNameFormat, apkDirPath, serverVersion, System.currentTimeMillis());
                Log.logDebugFormat("Updater", "repair file path:%s", modal.path);
            }
        }

        return modal;
    }

    // local file is exist or download it
    private Integer runDownload() {
        ApkCache modal = prepareDownloadInfo();
        apkPath = modal.path;

        // if local file is exist, return complete
        if (modal.complete) {
            downloadComplete = true;
            return 0;
        }

        int res = 0;
        long completedSize = modal.size;
        FileOutputStream fos = null;

        updateManager.checkParam(modal != null, "modal is null");

        Log.logDebugFormat("Updater", "start download, localpath:%s", modal.path);
        HttpsURLConnection httpCon = null;
        boolean connected = false;
        // Up to three fresh connections, each tried up to three times by connectWithRetry, so at
        // most nine connect attempts. The loop stops early on success or cancellation, and the
        // previous connection is disconnected before a new one is opened.
        for (int retryCount = 0; retryCount < 3 && !connected && !isCancelled(); ++retryCount) {
            if (null != httpCon) {
                httpCon.disconnect();
            }
            httpCon = openConnection3(storageDir);
            if (null == httpCon) {
                Log.logWarn("Updater", "init https url connection fail.");
                return -1;
            }
            // resume from the size of the local file, e.g. Range: bytes=1024-
            httpCon.addRequestProperty("Range", String.format(java.util.Locale.US, "bytes=%d-", FileStorage.getFileSize(modal.path)));
            connected = connectWithRetry(httpCon);
        }

        if (!connected) {
            Log.logWarn("Updater", "Download apk fail. https connection fail.");
            return -1;
        }

        int apksize;
        // The total is used only for progress; with an unknown length, progress is computed
        // against the fixed fallback.
        if (httpCon.getContentLength() > 0) {
            apksize = httpCon.getContentLength();
        } else {
            apksize = 1572864000; // 1500 MB when the length is unknown
        }
        // Progress values count bytes of this response only, not bytes already on disk.
        publishProgress(0, apksize);
        // file write with append
        boolean error = false;
        InputStream ins = null;
        int movingSize = 0;

        try {
            // A 206 means the server honoured the Range header, so bytes are appended. Any other
            // success code resends the whole file, so the file is overwritten and the earlier size
            // is dropped.
            boolean partial = httpCon.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!partial) {
                completedSize = 0;
            }
            fos = new FileOutputStream(modal.path, partial); // append only for a partial response
            ins = httpCon.getInputStream();

            //update progress
            byte[] buffer = new byte[2048];
            int readSize;
            int reportProgressTimes = 0;

            while ((readSize = ins.read(buffer)) != -1) {
                fos.write(buffer, 0, readSize);
                movingSize += readSize;
                ++reportProgressTimes;
                // Progress is published every tenth read, i.e. about every 20 KB when reads fill
                // the 2048-byte buffer, with a final update after the loop.
                if (reportProgressTimes == 10) {
                    publishProgress(movingSize, apksize);
                    reportProgressTimes = 0;
                }

                // Checked after each write so cancellation stops the transfer promptly; the
                // exception is caught below and marks the run as an error.
                if (isCancelled())
                    throw new CancellationException();
            }

            publishProgress(movingSize, apksize);
        } catch (CancellationException e) {
            error = true;
        } catch (IOException e) {
            Log.logWarn("Updater", "Cannot download apk file: " + e.getMessage());
            error = true ;
        } finally {
            // Streams and connection are closed on every path, and close failures are ignored.
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }

            if (null != ins) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }

            if (null != httpCon) {
                httpCon.disconnect();
            }
        }

        // Example: a cached size of 1024 plus 3072 bytes read this time is saved as 4096. The
        // entry is marked complete only when the loop reached end of stream with no error and no
        // cancellation.
        long newCompletedSize = completedSize + movingSize;
        if (error) {
            updateManager.saveApkCache(serverVersion, modal.path, newCompletedSize, false);
            res = -1;
        } else if (isCancelled()) {
            updateManager.saveApkCache(serverVersion, modal.path, newCompletedSize, false);
            res = 1;
        }
        else {
            updateManager.saveApkCache(serverVersion, modal.path, newCompletedSize, true);
            res = 0;
        }

        return res;
    }

    // download in background
    protected Integer checkStorageAndDownload(Void... params) {
        Integer res = 0;
        String state = Environment.getExternalStorageState();
        // The download proceeds only when external storage is mounted, read-write or read-only;
        // otherwise -1 is returned without touching the cache.
        if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Log.logWarn("Updater", "storage error, no sdcard");
            res = -1;
        } else {
            // do download apk file
            res = runDownload();
        }

        return res;
    }

    // report download progress
    protected void reportProgress(Integer... values) {
        long progress = 0;
        // values[0] is downloaded length, values[1] is total length
        progress = values[0] * 100L / values[1];
        if (progress > 100)
            progress = 100;

        synchronized (updateManager.lock) {
            if (null == callback) {
                Log.logWarn("Updater", "download callback is null");
                return;
            }

            Log.logDebugFormat("Updater", "download prog:%d", progress);
            callback.onProgress((int)progress);
        }
    }

    // deliver download result
    protected void deliverResult(Integer result) {
        Log.logVerbose("Updater", "onPostExecute: " + result);

        synchronized (updateManager.lock) {
            // The status is changed before the callback check, so UpdateManager leaves the
            // downloading state even when no listener is set.
            updateManager.changeStatus(UpdateStatus.UpdateStatusDownload);

            if (null == callback) {
                Log.logWarn("Updater", "download callback is null");
                return;
            }

            // Cancellation takes priority, then -1 means failure and 0 means completion; any other
            // value triggers no callback.
            if (isCancelled()) {
                callback.onCancel();
            } else if (result == -1) {
                callback.onFailure();
            } else if (result == 0) {
                callback.onComplete(apkPath, downloadComplete);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask runs this on the main thread instead of onPostExecute once the task is
        // cancelled. It mirrors deliverResult's status change and cancel notification.
        synchronized (updateManager.lock)
        {
            updateManager.changeStatus(UpdateStatus.UpdateStatusDownload);
            if (null == callback) {
                Log.logWarn("Updater", "download callback is null");
                return;
            }

            callback.onCancel();
        }
    }
}
