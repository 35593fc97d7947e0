package com.garsadex.vpn.client.service.appstore;

class DownloadProgressListener implements com.a.a.a.m {
    final AppDownloadTask task;
    final com.a.a.a.a connection;
    final long offset;
    private long lastPublished;
    private long threshold;

    DownloadProgressListener(AppDownloadTask task, com.a.a.a.a connection, long offset) {
        this.task = task;
        this.connection = connection;
        this.offset = offset;
        lastPublished = threshold = 0;
    }

    @Override
    public void a(long len, long total) {
        if (task.isCancelled()) {
            connection.d();
            return;
        }

        // publish about every twentieth part of the total
        if (threshold == 0) {
            threshold = total / 20;
        }
        if ((len - lastPublished >= threshold)
                || (total - len < threshold)) {
            lastPublished = len;
            task.postProgress(len, offset + total);
        }
    }
}
