/*
 * Downloads one store app's package file on a background thread, resuming a partial temp file with
 * an HTTP Range request, then checks and reports the result on the UI thread. doInBackground
 * checks external storage and runs downloadApk, which opens the connection and copies the body
 * through receive. DownloadProgressListener throttles byte counts into postProgress, and
 * onProgressUpdate writes them into the shared DownloadInfo and calls the store's listeners.
 * onDownloadFinished verifies the MD5 or size, has the store rename the file and checks that the
 * package manager can parse it. It then sets progress.state to 2, calls notifyFailed, or deletes
 * an unparseable file and resets progress.
 */
package com.garsadex.vpn.client.service.appstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Progress values come in pairs of downloaded and total bytes; the result pairs the downloaded
 * file with its zero-padded MD5, and a null result means failure.
 */
class AppDownloadTask extends AsyncTask<Void, Long, FileNamePair> {
    final AppStoreDownloader store;
    private final DownloadInfo progress;
    private final StoreAppInfo appInfo;
    private final File apkFile;

    public AppDownloadTask(AppStoreDownloader store, DownloadInfo progress, StoreAppInfo info) {
        this.store = store;
        this.progress = progress;
        this.appInfo = info;
        apkFile = store.downloadDir;
    }

    @Override
    protected FileNamePair doInBackground(Void... params) {
        FileNamePair result = null;
        String state = Environment.getExternalStorageState();

        // Both a writable and a read-only mount pass this check; any other state returns null,
        // which onDownloadFinished reports through notifyFailed.
        if (!state.equals(Environment.MEDIA_MOUNTED)
            && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
            ) {
            Log.logError("AppStore-Downloader", "storage error, no sdcard");
            return null;
        }

        result = downloadApk();
        return result;
    }

    @Override
    protected void onPostExecute(FileNamePair result) {
        onDownloadFinished(result);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        publishProgressToListeners(values);
    }

    /**
     * Lets the progress listener publish progress of this task.
     */
    void postProgress(Long... values) {
        // Called on the download thread by DownloadProgressListener; publishProgress queues
        // onProgressUpdate on the UI thread, so this task touches DownloadInfo and the listeners
        // only there.
        publishProgress(values);
    }

    /**
     * progresses[0] is the bytes on disk including the resume offset and progresses[1] the full
     * size, because DownloadProgressListener adds its offset to both; each live listener gets
     * onDownloadStart on every update, and cleared weak references are skipped but stay in the
     * list.
     */
    protected void publishProgressToListeners(Long... progresses) {
        progress.downloadedSize = progresses[0];
        progress.totalSize = progresses[1];
        for (WeakReference<DownloadListener> ref : store.listeners) {
            DownloadListener listener = ref.get();
            if (listener != null) {
                listener.onDownloadStart(progress, appInfo);
            }
        }
    }

    protected void onDownloadFinished(FileNamePair result) {
        if (result == null) {
            notifyFailed();
        } else {
            boolean isSuccess = false;

            // With a server MD5, the padded hash from buildResult must match it character for
            // character; a mismatch deletes the file so a later download does not resume from bad
            // bytes.
            if (!TextUtils.isEmpty(appInfo.md5)) {
                if (TextUtils.equals(appInfo.md5, result.name)) {
                    // successful, check finished below.
                } else {
                    Log.logErrorFormat("AppStore-Downloader",
                            "Hash [%s] is unmatched server's [%s].", result.name, appInfo.md5);
                    deleteFile(result.file);
                    notifyFailed();
                    return;
                }
            } else {
                // Without an MD5 the file length must equal the total last published, that is
                // offset plus content length; for example 400,000 resumed bytes plus a
                // 600,000-byte range give 1,000,000.
                long fileSize = result.file.length();
                if (fileSize != progress.getTotalSize()) {
                    deleteFile(result.file);
                    notifyFailed();
                    return;
                }
            }

            // Md5 or size matched, rename to the final file name.
            isSuccess = store.renameDownloadedFile(result.file, appInfo);
            Log.logInfo("AppStore-Downloader", "Rename APK file: " + isSuccess);
            // A failed rename deletes the downloaded file and reports failure; after a successful
            // one, the checks below read the file through AppStoreDownloader.getApkFile(appInfo).
            if (!isSuccess) {
                deleteFile(result.file);
                notifyFailed();
            } else {
                // Check the valid of this format for single app
                if (!isValidApk(store.context, AppStoreDownloader.getApkFile(appInfo))) {
                    // A file the package manager cannot parse is deleted and the progress reset;
                    // listeners get no callback, only the refresh broadcast and a toast.
                    deleteFile(AppStoreDownloader.getApkFile(appInfo));
                    progress.reset();
                    Intent intent = new Intent("com.garsadex.action.ACTION_REFRESH_UI");
                    store.context.sendBroadcast(intent);
                    Toast.makeText(store.context, store.context.getResources().getString(R.string.appstore_download_not_apk), Toast.LENGTH_LONG).show();
                } else {
                    progress.file = AppStoreDownloader.getApkFile(appInfo);
                    // A non-empty file's real length replaces the reported total, and
                    // downloadedSize is then set equal to it so listeners see a full bar.
                    if (progress.file.length() > 0) {
                        if (progress.totalSize != progress.file.length()) {
                            progress.totalSize = progress.file.length();
                        }
                    }
                    progress.downloadedSize = progress.totalSize;
                    // 2 is the completed state; notifyFailed sets 3.
                    progress.state = 2;
                    for (WeakReference<DownloadListener> ref : store.listeners) {
                        DownloadListener listener = ref.get();
                        if (listener != null) {
                            listener.onDownloadComplete(progress, appInfo);
                        }
                    }
                }
            }
        }
    }

    private boolean isValidApk(Context context, File file) {
        boolean res = false;

        if (context == null || file == null) {
            return res;
        }

        PackageInfo pInfo = null;
        try {
            // getPackageArchiveInfo gives null for a file it cannot parse, and an exception also
            // leaves the result false.
            pInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != pInfo) {
            res = true;
        }

        return res;
    }

    private FileNamePair buildResult(final File f) {
        if (f == null) {
            return null;
        } else {
            // getFileMd5 drops leading zeros; the server's AppMd5 has all 32 hex digits.
            String md5 = EasyFileUtils.getFileMd5(f);
            // "%32s" left-pads with spaces to 32 characters and the spaces become zeros, so a
            // 30-digit hash gains two leading zeros; a null hash gives a null name, which never
            // equals a non-empty server MD5.
            return new FileNamePair(f, md5 == null ? null : String.format("%32s", md5).replace(' ', '0'));
        }
    }

    private FileNamePair downloadApk() {
        File temp  = null;

        // A package already saved under its final name skips the network; onDownloadFinished still
        // checks its hash or size.
        if (AppStoreDownloader.hasDownloadedFile(AppStoreDownloader.getApkFileName(appInfo))) {
            Log.logInfo("AppStore-Downloader", "APK file is exists, do not download!");
            return buildResult(AppStoreDownloader.getApkFile(appInfo));
        }

        // The download URL is read from progress.getAppName().
        final String url = progress.getAppName();
        Log.logInfo("AppStore-Downloader", "Download url:" + url);

        // to support break connection transmission and ensure the integrity of file
        try {
            File sdcard = AppStoreDownloader.getDownloadDir();
            // Without a download directory the task fails; a failed createNewFile is only logged,
            // and a missing file is handled below by a zero offset.
            if (sdcard == null) {
                return null;
            } else {
                temp = new File(sdcard, AppStoreDownloader.getTempFileName(appInfo));
                if (!temp.exists()) {
                    if (!temp.createNewFile()) {
                        Log.logWarn("AppStore-Downloader", "create new file fail.");
                    }
                }
            }
        } catch (IOException e) {
            Log.logErrorThrowable("AppStore-Downloader", "make dir or create file fail. ", e);
        }

        HttpURLConnection httpConnection = createConnection(url);
        if (httpConnection == null) {
            Log.logError("AppStore-Downloader", "init http url connection fail.");
            return null;
        }

        // The temp file's current length is the resume offset, so 250,000 bytes already on disk
        // send "bytes=250000-".
        long len = 0;
        if (!temp.exists()) {
            len = 0;
        } else {
            len = temp.length();
        }
        // Request headers must be set before responseCodeOf, because getResponseCode sends the
        // request.
        httpConnection
            .addRequestProperty("Range", String.format(Locale.US, "bytes=%d-", len));

        int responseCode = responseCodeOf(httpConnection);
        // 0 means the server answered 416, so the temp file is taken as complete and hashed as it
        // is; -1 means there was no answer.
        if (responseCode == 0) {
            httpConnection.disconnect();
            return buildResult(temp);
        } else if(responseCode < 0) {
            httpConnection.disconnect();
            return null;
        }

        OutputStream os = null;
        try {
            if (checkResponse(httpConnection)) {
                // Append mode puts the new bytes after the part already on disk, matching a 206
                // body that starts at the offset.
                os = new FileOutputStream(temp, true);
                DownloadProgressListener listener = new DownloadProgressListener(this, httpConnection, len);
                // A false return means the task was cancelled; null is returned and the partial
                // temp file is left in place for a later resume.
                if (!receive(httpConnection, os, listener)) {
                    return null;
                }
                // Makes the file readable by every user, not only the owner.
                temp.setReadable(true, false);
                return buildResult(temp);
            } else {
                return null;
            }
        } catch (Exception e) {
            try {
                // The response code is read again only for the log line; if that read fails too,
                // nothing is logged.
                Log.logErrorThrowable("AppStore-Downloader", "Download apk fail. Code:" + httpConnection.getResponseCode(), e);
            } catch (IOException ignored) {
                // the response code is not available, nothing is logged
            }
            return null;
        } finally {
            // The finally block runs on every return above, so the stream is closed and the
            // connection dropped even after a cancel.
            IoUtils.closeQuietly(os);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }

    private HttpURLConnection createConnection(final String url) {
        HttpURLConnection httpConnection = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting waits up to 30 seconds and each read up to 60; an empty URL or an
                // exception gives null.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                connection.setInstanceFollowRedirects(true);
                httpConnection = connection;
            } catch (Exception e) {
                Log.logErrorThrowable("AppStore-Downloader", "init http connection failed. ", e);
            }
        }

        return httpConnection;
    }

    // Accepts a successful response or 206 (partial content for the Range request)
    private boolean checkResponse(HttpURLConnection httpConnection) {
        boolean result = false;
        if (httpConnection != null) {
            int code = -1;
            try {
                code = httpConnection.getResponseCode();
                // Only 200 and 206 go on to the copy; any other code or an exception fails the
                // download, and an exception also drops the connection.
                result = code == HttpURLConnection.HTTP_OK || code == 206;
            } catch (Exception e) {
                httpConnection.disconnect();
                Log.logErrorThrowable("AppStore-Downloader", "Http connection is abnormal. ", e);
            }
            Log.logInfo("AppStore-Downloader", "HttpRequest code is " + code);
        }
        return result;
    }

    /**
     * Sends the request. Returns the status code, 0 when the server answers 416 (the range starts
     * at the end of the file: the temp file is already complete), or -1 when there is no answer.
     */
    private int responseCodeOf(HttpURLConnection httpConnection) {
        try {
            int code = httpConnection.getResponseCode();
            // Other codes, errors included, pass through unchanged for checkResponse to judge.
            return code == 416 ? 0 : code;
        } catch (IOException e) {
            Log.logErrorThrowable("AppStore-Downloader", "request failed. ", e);
            return -1;
        }
    }

    /**
     * Copies the response body into os, reporting progress. Returns false when the task was
     * cancelled on the way.
     */
    private boolean receive(HttpURLConnection httpConnection, OutputStream os,
            DownloadProgressListener listener) throws IOException {
        // For a ranged request this is the length of the remaining part, not of the whole file,
        // and -1 when the server sends no length.
        long total = httpConnection.getContentLength();
        InputStream in = httpConnection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // A stopped download writes nothing more: a resumed one may already have taken the
                // temp file's length as its offset.
                if (isCancelled()) {
                    return false;
                }
                os.write(buffer, 0, read);
                done += read;
                // A non-zero answer means the listener saw a cancel and has already disconnected.
                if (listener.onProgress(done, total) != 0) {
                    return false;
                }
            }
            return true;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private void deleteFile(File f) {
        if (f != null && f.exists()) {
            if (!f.delete()) {
                Log.logWarn("AppStore-Downloader", "delete apk file fail");
            }
        }
    }

    private void notifyFailed() {
        // 3 marks a failed download; success sets 2.
        progress.state = 3;
        for (WeakReference<DownloadListener> ref : store.listeners) {
            DownloadListener listener = ref.get();
            if (listener != null) {
                listener.onDownloadFailed(progress, appInfo);
            }
        }
    }
}
