/*
 * Prepares the environment for a detect run: it fetches the app store host if none is set, then
 * blocks until the MDM connection reports. It posts state 8 at the start and status 9 at the end.
 */
package com.garsadex.vpn.client.detect;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

final class PrepareEnvTask extends AsyncTask<Void, Integer, Integer> 
{
	final DetectManager owner;

	PrepareEnvTask(DetectManager owner) 
	{
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() 
	{
		owner.postState(8);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (TextUtils.isEmpty((String) SettingManager.getInstance().getGlobal("global_appstore_host")))
		{
			AppInfoUtils.updateAppStoreHost();
		}
		// wait until the mdm service connection has reported back
		synchronized (owner.mLock) 
		{
			// Checking the flag under the lock covers a connection that reported before this task
			// started; otherwise a single notifyAll ends the wait.
			if (!owner.mMdmReady) 
			{
				try 
				{
					owner.mLock.wait();
				} 
				catch (InterruptedException e) 
				{
					Log.logDebug(DetectManager.TAG, "prepare env cancelled!");
				}
			}
		}
		return 0;
	}

	@Override
	protected void onCancelled() 
	{
		owner.postStatus(9, -1);
	}

	@Override
	protected void onPostExecute(Integer result) 
	{
		owner.postStatus(9, result);
	}
}
