/*
 * Receives the MDM service binder and fetches the settings and security state into DetectManager.
 * Whatever the outcome, it then sets mMdmReady under mLock and wakes any waiter, so
 * PrepareEnvTask's wait ends.
 */
package com.garsadex.vpn.client.detect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;
import com.garsadex.vpn.client.service.utils.logger.Log;

class  MdmServiceConnection implements ServiceConnection
{

	final DetectManager	owner;

	MdmServiceConnection(DetectManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		owner.mMdmManager = MdmManagerStub.asInterface(service);
		if (owner.mMdmManager != null)
		{
			try
			{
				owner.mMdmPolicy = owner.mMdmManager.getSettingsManager();
				owner.mCaHeartbeat = owner.mMdmManager.getSecurityState();
			} catch (Exception e)
			{
				owner.mMdmManager = null;
				Log.logErrorThrowable(DetectManager.TAG, "get mMdmManager fail", e);
			}
		} else
		{
			Log.logError(DetectManager.TAG, "bind to MdmService fail!");
		}
		synchronized (owner.mLock)
		{
			owner.mMdmReady = true;
			owner.mLock.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		synchronized (this.owner.mLock)
		{
			// A lost connection also counts as ready, so waiters are released instead of left
			// blocked.
			this.owner.mMdmBound = false;
			this.owner.mMdmReady = true;
			this.owner.mLock.notifyAll();
		}
	}
}
