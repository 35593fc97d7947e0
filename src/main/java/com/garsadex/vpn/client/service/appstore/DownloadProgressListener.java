/*
 * Receives byte counts from AppDownloadTask.receive, disconnects when the task is cancelled, and
 * forwards progress to postProgress about twenty times per transfer.
 */
package com.garsadex.vpn.client.service.appstore;

import com.garsadex.vpn.client.service.https.ProgressCallback;

import java.net.HttpURLConnection;

class DownloadProgressListener implements ProgressCallback {
    final AppDownloadTask task;
    final HttpURLConnection connection;
    final long offset;
    private long lastPublished;
    private long threshold;

    DownloadProgressListener(AppDownloadTask task, HttpURLConnection connection, long offset) {
        this.task = task;
        this.connection = connection;
        this.offset = offset;
        lastPublished = threshold = 0;
    }

    /**
     * Returns 0 to go on, or 1 after a cancel has closed the connection.
     */
    @Override
    public int onProgress(long len, long total) {
        if (task.isCancelled()) {
            connection.disconnect();
            return 1;
        }

        // publish about every twentieth part of the total
        if (threshold == 0) {
            // Integer division: a 1,000,000-byte body gives 50,000, so progress goes out every
            // 50,000 bytes and over the last 50,000; a total under 20, or the -1 of an unknown
            // length, gives 0, which publishes on every call.
            threshold = total / 20;
        }
        if ((len - lastPublished >= threshold)
                || (total - len < threshold)) {
            lastPublished = len;
            // Adding the offset makes both values cover the whole file, not just this request's
            // range.
            task.postProgress(offset + len, offset + total);
        }
        return 0;
    }
}
