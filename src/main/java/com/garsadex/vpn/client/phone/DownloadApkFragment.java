/*
 * Downloads an APK update for the version named in the host activity's intent, or in the arguments
 * of the fragment tagged "TAG.Fragment.Download", and shows a 0–100 progress dialog while
 * UpdateManager fetches it. onCreate reserves an exclusive task, starts the download and passes
 * itself as the ApkDownloadListener, so progress and outcome come back through onProgress,
 * onComplete, onFailure or onCancel. Each outcome calls finishUpdate. A completed download is
 * handed to the system package installer.
 */
package com.garsadex.vpn.client.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.ApkDownloadListener;
import com.garsadex.vpn.client.update.UpdateManager;
import com.garsadex.vpn.client.update.UpdateMode;
import com.garsadex.vpn.client.update.UpdateNotifier;

import java.io.File;

public class DownloadApkFragment extends Fragment implements ApkDownloadListener {

	private ProgressDialog progressDialog = null;
	/**
	 * When null or empty after both reads, onCreate stops at the error dialog and never prepares a
	 * task.
	 */
	private String serverVersion;
	// 记录下载次数
	private static int downloadCount=0;
	/**
	 * Holds -1 when no task is reserved; otherwise it is the id from prepare that is passed to
	 * download.
	 */
	int taskId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.readIntentVersion();
		// Fragment的Argument中的版本（如有）覆盖Intent中的版本
		this.readVersionFromFragment();
		Log.logInfo("DownloadApkFragment", "serverVersion = " + serverVersion);
		
		if (TextUtils.isEmpty(serverVersion)) {
			showErrorDialog();
		} else {
			// prepare returns -1 when no task can be reserved. The error dialog is then shown and
			// nothing is downloaded.
			taskId = UpdateManager.getInstance().prepare(UpdateMode.UpdateModeExclusive);
			if (taskId == -1) {
				showErrorDialog();
			} else if (this.getActivity() == null) {
				Log.logError("DownloadApkFragment", "Activity is null");
			} else {
				progressDialog = new ProgressDialog(this.getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(getResources().getString(R.string.downloading));
				progressDialog.setCanceledOnTouchOutside(false);
				// The Back key cancels the dialog and fires DownloadCancelListener. A touch
				// outside the dialog is ignored.
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setOnCancelListener(new DownloadCancelListener(this));

				progressDialog.setMax(100);
				progressDialog.setProgress(0);
				progressDialog.setIndeterminate(false);
				//下载累计3次，清理缓存
				if(downloadCount>=2)
				{
					// downloadCount is static and rises only in onComplete, so it counts finished
					// downloads across fragment instances in this process. After two completions,
					// the next start clears the APK cache and resets the count to 0 before
					// downloading.
					UpdateManager.getInstance().clearApkCache();
					downloadCount=0;
				}
				Log.logInfo("DownloadApkFragment", "download apk");
				UpdateManager.getInstance().download(taskId,this,serverVersion);
					
			}
		}
	}

	private void readIntentVersion() {
		if (getActivity() != null) {
			Intent intent = getActivity().getIntent();
			serverVersion = intent.getStringExtra("version");
		}
	}

	private void readVersionFromFragment() {
		Fragment fragment = getFragmentManager().findFragmentByTag("TAG.Fragment.Download");
		if (fragment != null) {
			Bundle args = fragment.getArguments();
			if (args != null) {
				serverVersion = args.getString("server_version");
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.logInfo("DownloadApkFragment", "DownloadApkActivity is Destroyed");
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void showErrorDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.error)
				.setMessage(R.string.download_apk_fail)
				.setPositiveButton(android.R.string.ok, new DownloadCancelButtonListener(this))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.show();
	}

	final void finishUpdate() {
		Log.logDebug("DownloadApkFragment", "finishUpdate");
		// runOnUiThread runs DownloadApkRunnable at once when already on the UI thread and posts
		// it otherwise, so finishUpdate can be called from whichever thread delivers a listener
		// callback.
		getActivity().runOnUiThread(new DownloadApkRunnable(this));
	}

	@Override
	public void onComplete(String path, boolean isFullPackage) {
		Log.logDebug("DownloadApkFragment", "onComplete");

		this.finishUpdate();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// 关闭通知栏
		UpdateNotifier.getInstance().dismiss();
		// 安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file URI for the downloaded path. FLAG_ACTIVITY_NEW_TASK lets the
		// installer start in its own task.
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
		
		// Only a completed download that reached the installer is counted; failures and cancels
		// leave the count unchanged.
		downloadCount ++;
	}

	@Override
	public void onFailure() {
		Log.logDebug("DownloadApkFragment", "onError");
		this.finishUpdate();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		this.showErrorDialog();
	}

	@Override
	public void onProgress(int progress) {
		progressDialog.setProgress(progress);
	}

	@Override
	public void onCancel() {
		Log.logError("DownloadApkFragment", "update onCancel");
		this.finishUpdate();
	}
}
