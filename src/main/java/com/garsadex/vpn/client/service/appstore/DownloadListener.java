/*
 * Callbacks for a download's start, completion and failure, given its DownloadInfo and app.
 */
package com.garsadex.vpn.client.service.appstore;

public interface DownloadListener {
  void onDownloadStart(DownloadInfo di, StoreAppInfo info);

  void onDownloadComplete(DownloadInfo di, StoreAppInfo info);

  void onDownloadFailed(DownloadInfo di, StoreAppInfo info);
}
