/*
 * Uploads a packaged log file in the background, posting state 6 first and then message 7 with the
 * outcome. Which upload call is used depends on whether a notify URL is stored.
 */
package com.garsadex.vpn.client.detect;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.logger.LogUploadUtils;

import java.io.File;

final class SendLogTask extends AsyncTask<Void, Integer, Integer> 
{
	final DetectManager owner;
	File logFile;

	SendLogTask(DetectManager owner, File logFile) 
	{
		super();
		this.owner = owner;
		this.logFile = logFile;
	}

	@Override
	protected void onPreExecute() 
	{
		owner.postState(6);
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) 
	{
		// The default -1012 stands for a missing file, and also for an upload result of 3 or of
		// any value other than -1 and 2.
		int resultCode = -1012;
		try 
		{
			if (logFile == null || !logFile.exists()) 
			{
				Log.logWarn(DetectManager.TAG, "fail to send log, package zip not exist!");
				return resultCode;
			}
			int result;
			String notifyUrl = EMMPrefs.getStringOrNull(owner.mContext, "key.String.NOTIFY_URL");
			// With no stored notify URL the bug report upload is used; otherwise the log upload is
			// used.
			if (TextUtils.isEmpty(notifyUrl))
			{
				result = LogUploadUtils.uploadBugReport(logFile);
			}
			else
			{
				result = LogUploadUtils.uploadLog(logFile);
			}
			if (result == -1)
			{
				Log.logWarn(DetectManager.TAG, "fail to send log, log zip file upload error!");
				resultCode = -1013;
			} else if (result == 3)
			{
				Log.logWarn(DetectManager.TAG, "fail to send log, log upload failed!");
			}
			if (result == 2)
			{
				Log.logDebug(DetectManager.TAG, "upload log success!file:" + logFile);
				resultCode = 1014;
			}
		} 
		catch (Exception e) 
		{
			Log.logWarnThrowable(DetectManager.TAG, "fail to send log.", e);
			resultCode = -1013;
		}
		return resultCode;
	}

	@Override
	protected void onCancelled() 
	{
		owner.postStatus(7, -1);
	}

	@Override
	protected void onPostExecute(Integer result) 
	{
		// arg1 is 1014 on success and -1 otherwise, while arg2 keeps the exact code. For example,
		// upload result 3 gives -1 and -1012, and result -1 gives -1 and -1013.
		int resultCode = (result.intValue() == 1014) ? 1014 : -1;
		owner.postMessage(7, resultCode, result.intValue());
	}
}
