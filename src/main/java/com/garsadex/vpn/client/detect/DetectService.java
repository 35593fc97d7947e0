/*
 * Runs the test as a Service with no screen and writes the HTML report to the cache directory. The
 * first start command takes the file name from out_file_name, falling back to
 * detect_result_by_server.html, and starts preparation on a DetectManager that reports to a
 * DetectHandler. Later start commands are ignored. Destroying the service stops the manager and
 * deletes the report.
 */
package com.garsadex.vpn.client.detect;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;

/**
 * ClassName:DetectService (测试后台Service)<br/>
 * 执行测试并生成html结果。<br>
 * Intent Extra 参数: out_file_name 结果文件文件名，不提供时HTML文件默认名为：detect_result_by_server.html；flags 测试标志位
 */
public class DetectService extends Service
{

	private Handler				handler;
	/**
	 * Set after the first start so that later commands do not create a second manager.
	 */
	private boolean 			started;
	// HTML结果
	File						resultFile;
	File						staleFile;
	DetectManager 				detectManager;
	int							flags;

	final void stopSelfNow()
	{
		stopSelf();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		handler = new DetectHandler(this);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.logDebug("DetectService", "onStartCommand.....");
		handleIntent (intent);
		// Returns Service's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	private void handleIntent(Intent intent)
	{
		if (started)
		{
			return;
		}
		startDetect(intent);
		started = true;
	}

	private void startDetect(Intent intent)
	{
		String resultFileName = "detect_result_by_server.html";
		// With a null intent the value stays 3; with an intent lacking "flags" it becomes 1.
		flags = 3;
		if (intent != null)
		{
			resultFileName = intent.getStringExtra("out_file_name");
			flags = intent.getIntExtra("flags", 1);
			// A missing or empty name falls back to the default file name.
			if (TextUtils.isEmpty(resultFileName))
			{
				resultFileName = "detect_result_by_server.html";
			}
		}

		File cacheDir = getCacheDir();
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
		resultFile = new File(getCacheDir(), resultFileName);
		Log.logDebug("DetectService", "mDetectHtmlResultFile=" + resultFile);
		// Any report left from an earlier run is deleted before the manager writes a new one.
		resultFile.delete();
		resultFile.deleteOnExit();
		detectManager = new DetectManager(SFApplication.getContext(), handler, resultFile);
		detectManager.startPrepare();
	}

	@Override
	public void onDestroy()
	{
		Log.logDebug("DetectService", "onDestroy...");
		if (detectManager != null)
		{
			detectManager.stopDetect();
		}
		detectManager = null;
		deleteResultFiles();
		super.onDestroy();
	}

	private void deleteResultFiles()
	{
		if (staleFile != null && staleFile.exists())
		{
			staleFile.delete();
		}
		if (resultFile != null && resultFile.exists())
		{
			resultFile.delete();
		}
	}
}
