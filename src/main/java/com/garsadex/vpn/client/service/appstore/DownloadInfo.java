/*
 * Tracks one app's download: a state code (0 initial, 1 started, 2 downloaded), a pause flag,
 * sizes, the file and the running AppDownloadTask. AppStoreDownloader moves the state through
 * reset and setState. checkFileExists drops a downloaded state back to 0 when the APK is no longer
 * on disk.
 */
package com.garsadex.vpn.client.service.appstore;

import android.support.annotation.NonNull;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;

public class DownloadInfo {
  private boolean paused;
  private final StoreAppInfo appInfo;
  // 0: initial, 1: started, 2: downloaded
  int state = 0;
  long totalSize;
  long downloadedSize;
  File file;
  AppDownloadTask downloadTask;

  public DownloadInfo(@NonNull StoreAppInfo appInfo) {
    this.appInfo = appInfo;
  }


  public boolean isPaused() {
    return paused;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getState() {
    return state;
  }

  public String getAppName() {
    return appInfo.getPackageUrl();
  }

  public File getFile() {
    return file;
  }

  public long getDownloadedSize() {
    return downloadedSize;
  }

  public long getTotalSize() {
    return totalSize;
  }

  /**
   * Clears only state and task; sizes, file and pause flag are left as they were.
   */
  public void reset() {
    state = 0;
    downloadTask = null;
  }

  public void checkFileExists() {
    if (state != 2) {
      return;
    }

    File file = AppStoreDownloader.getApkFile(appInfo);
    if (file == null || !file.exists()) {
      Log.logWarn("AppStore-Downloader", "state is downloaded but apk file missing, reset state");
      state = 0;
    }
  }
}
