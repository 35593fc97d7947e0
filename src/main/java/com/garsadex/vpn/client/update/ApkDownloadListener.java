package com.garsadex.vpn.client.update;

public interface ApkDownloadListener
{
    // call on download progress
    void onProgress(final int progress);

    // download complete
    // complete: true when the local apk file was already complete, false when it was just downloaded
    void onComplete(String apkPath, boolean complete);

    // download fail
    void onFailure();

    // download canceled
    void onCancel();
}
