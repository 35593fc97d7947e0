/*
 * Manages app-store APK downloads and the download folder on external storage. startDownload moves
 * a DownloadInfo from state 0 to 1 and runs an AppDownloadTask on AppServiceHub.cachedExecutor.
 * cancelDownload cancels that task and resets the info. The static helpers derive file names and
 * look up, delete or clear files. renameDownloadedFile and copyFile move a finished temp file to
 * its APK name.
 */
package com.garsadex.vpn.client.service.appstore;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.UpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppStoreDownloader {
  private static final String TAG = "AppStore-Downloader";

  Context context;
  final File downloadDir;

  /**
   * Held through WeakReference so registering does not keep a listener reachable; entries whose
   * referent is gone are pruned in removeListener.
   */
  List<WeakReference<DownloadListener>> listeners = new ArrayList<WeakReference<DownloadListener>>();

  public AppStoreDownloader(File dir, Context context) {
    this.context = context;
    this.downloadDir = dir;
  }

  public void addListener(DownloadListener listener) {
    listeners.add(new WeakReference<DownloadListener>(listener));
  }

  /**
   * One pass removes every entry pointing at this listener by identity, plus every entry whose
   * referent was already collected, using the iterator's remove to shrink the list safely
   * mid-loop.
   */
  public void removeListener(DownloadListener listener) {
    Iterator<WeakReference<DownloadListener>> iterator = listeners.iterator();
    while (iterator.hasNext()) {
      DownloadListener item = iterator.next().get();
      if (item == listener || item == null) {
        iterator.remove();
      }
    }
  }

  /**
   * A started or downloaded info is ignored. Otherwise reset clears the old task first, then the
   * pause flag is applied and state becomes 1 before the task starts, so a repeat call hits the
   * guard.
   */
  public void startDownload(DownloadInfo di, StoreAppInfo info, boolean isPause) {
    // 1: started, 2: downloaded
    if (di.getState() == 1 || di.getState() == 2) {
      Log.logWarn(TAG, "ignore startDownload on a started DownloadInfo");
      return;
    }
    di.reset();
    di.setPaused(isPause);
    di.setState(1);
    di.downloadTask = new AppDownloadTask(this, di, info);
    di.downloadTask.executeOnExecutor(AppServiceHub.cachedExecutor);
  }

  /**
   * Does nothing when no task is attached; otherwise the task is cancelled and reset returns the
   * state to 0 so startDownload can run again.
   */
  public void cancelDownload(DownloadInfo di) {
    if (di.downloadTask != null) {
      di.downloadTask.cancel(true);
      di.reset();
    }
  }

  private static Toast cachedToast = null;

  /**
   * Appends the mark minus its first five characters, the length of "mark_", to the trimmed name;
   * that prefix is not checked. Example: name " Mail " and mark "mark_v2" give "Mailv2.apk"; a
   * mark of five characters or fewer gives "Mail.apk".
   */
  public static String getApkFileName(StoreAppInfo appInfo) {
    if (appInfo == null) {
      return null;
    }

    String apkName = "";
    String mark = appInfo.mark;
    int markPrefixLenth = "mark_".length();
    if (!TextUtils.isEmpty(mark) && mark.length() > markPrefixLenth) {
      apkName = appInfo.mark.substring(markPrefixLenth);
    }

    return String.format("%s%s%s", appInfo.name.trim(), apkName, ".apk");
  }

  public static boolean hasDownloadedFile(String appName) {
    if (TextUtils.isEmpty(appName)) {
      return false;
    }

    try {
      File downloadDir = getDownloadDir();
      if (downloadDir == null) {
        return false;
      }

      File destFile = new File(downloadDir, appName);
      return destFile.exists();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  public static boolean deleteDownloadedFile(String appName) {
    boolean isSuccess = false;
    if (TextUtils.isEmpty(appName)) {
      return isSuccess;
    }

    try {
      File downloadDir = getDownloadDir();
      if (downloadDir != null) {
        File destFile = new File(downloadDir, appName);
        if (destFile.exists() && destFile.isFile()) {
          isSuccess = destFile.delete();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return isSuccess;
  }

  /**
   * Creates the folder if missing without checking the mkdirs result; null comes back only when an
   * exception is thrown.
   */
  static File getDownloadDir() {
    File file = null;

    String curPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    try {
      file = new File(curPath + "/garsadex/download/");
      if (!file.exists()) {
        file.mkdirs();
      }
    } catch (Exception e) {
      Log.logWarnThrowable(TAG, "Make directory fail. ", e);
      file = null;
    }

    return file;
  }

  public static File getApkFile(StoreAppInfo appInfo) {
    if (null == appInfo) {
      return null;
    }

    File file = null;
    String curPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    try {
      file = new File(curPath + "/garsadex/download/", getApkFileName(appInfo));
    } catch (Exception e) {
      file = null;
      Log.logErrorThrowable(TAG, "getFilePath failed", e);
    }

    return file;

  }

  /**
   * Names the temp file CommonUtils.md5Hex of mark followed by appId plus ".temp", so each mark
   * and id pair gets its own file; a null info gives tmp.temp.
   */
  protected static String getTempFileName(StoreAppInfo appInfo) {
    if (appInfo == null) {
      return "tmp.temp";
    }

    String str = appInfo.mark + appInfo.appId;
    String tmp = CommonUtils.md5Hex(str.getBytes());
    return String.format("%s.temp", tmp);
  }

  /**
   * Tries renameTo first; on failure it copies, and the copy counts only if the destination exists
   * with the source's length, after which the source is deleted. A missing source, null info, null
   * folder or exception yields false.
   */
  boolean renameDownloadedFile(File srcFile, StoreAppInfo appInfo) {
    boolean isSuccess = false;
    if (!srcFile.exists() || appInfo == null) {
      return false;
    }

    try {
      File downloadDir = getDownloadDir();
      if (downloadDir == null) {
        return false;
      }

      File destFile = new File(downloadDir, getApkFileName(appInfo));
      isSuccess = srcFile.renameTo(destFile);
      Log.logInfo(TAG, "Rename result:" + isSuccess);
      if (!isSuccess) {
        // rename failed, copy the file instead
        copyFile(srcFile, destFile);
        isSuccess = destFile.exists() && destFile.length() == srcFile.length();
        if (isSuccess && srcFile.exists()) {
          srcFile.delete();
        }
      }
    } catch (Exception e) {
      Log.logErrorThrowable(TAG, "Failed to rename. ", e);
    }

    return isSuccess;
  }

  /**
   * Copies the whole source with one transferFrom from position 0. A missing source or null target
   * returns silently, and open or transfer errors are printed and swallowed, so callers must check
   * the target; only close failures escape.
   */
  public void copyFile(File sourceFile, File targetFile) throws IOException {

    FileInputStream input = null;
    FileOutputStream output = null;
    FileChannel inputChannel = null;
    FileChannel outputChannel = null;
    try {
      if (sourceFile == null || !sourceFile.exists()) {
        return;
      }
      if (targetFile == null) {
        return;
      }

      input = new FileInputStream(sourceFile);
      output = new FileOutputStream(targetFile);

      inputChannel = input.getChannel();
      outputChannel = output.getChannel();

      outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (input != null) {
        input.close();
      }

      if (output != null) {
        output.close();
      }

      if (inputChannel != null) {
        inputChannel.close();
      }

      if (outputChannel != null) {
        outputChannel.close();
      }
    }
  }

  public static void clearCache(Context activity) {
    UpdateManager.clearApkFiles();

    String curPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    File file = new File(curPath + "/garsadex/download/");
    File[] allFiles = file.listFiles();
    if (allFiles != null && allFiles.length != 0) {
      for (File f : allFiles) {
        f.delete();
      }

      if (cachedToast == null) {
        cachedToast = Toast.makeText(activity.getApplicationContext(), R.string.setting_clean_cache_success, Toast.LENGTH_SHORT);
      }
      cachedToast.setText(R.string.setting_clean_cache_success);
      cachedToast.show();
    } else {
      if (cachedToast == null) {
        cachedToast = Toast.makeText(activity.getApplicationContext(), R.string.setting_clean_cache_success, Toast.LENGTH_SHORT);
      }
      cachedToast.setText(R.string.setting_clean_cache_success);
      cachedToast.show();
    }
  }
}
