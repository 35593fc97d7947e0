/*
 * Packages the result file with the logs on a background thread. It posts state 4 at the start and
 * message 5 at the end, with the result code in both arguments and the package file as the object.
 */
package com.garsadex.vpn.client.detect;

import android.os.AsyncTask;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;

final class PackageLogTask extends AsyncTask<Void, File, File>
{
	final DetectManager	owner;
	File	           logDir;
	File	           packagedFile;
	int	               netReqTimeout;
	int	               resultCode;

	PackageLogTask(DetectManager owner, File logDir, int netReqTimeout)
	{
		super();
		this.owner = owner;
		this.logDir = logDir;
		this.netReqTimeout = netReqTimeout;
	}

	@Override
	protected void onPreExecute()
	{
		// -1010 remains unless a package file is returned and exists, which sets 1000; a null or
		// missing package, or an exception, keeps -1010.
		resultCode = -1010;
		owner.postState(4);
	}

	@Override
	protected File doInBackground(Void... params)
	{
		try
		{
			packagedFile = owner.packageLog(logDir, netReqTimeout);
			if (packagedFile == null)
			{
				Log.logWarn(DetectManager.TAG, "fail to package log, package zip error!");
				return null;
			}
			if (packagedFile.exists())
			{
				resultCode = 1000;
			}
		} catch (Exception e)
		{
			Log.logWarnThrowable(DetectManager.TAG, "fail to package log.", e);
		}
		return packagedFile;
	}

	@Override
	protected void onCancelled()
	{
		// On cancel, onPostExecute is not called, so this posts message 5 with arg1 -1 instead.
		owner.postStatus(5, -1);
	}

	@Override
	protected void onPostExecute(File result)
	{
		owner.sendMessage(5, resultCode, resultCode, result);
	}
}
