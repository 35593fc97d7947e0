package com.garsadex.vpn.client.phone.keeplive;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class CoreService extends Service
{

	private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	@Override
	public void onCreate()
	{
		super.onCreate();

		Log.logInfo("CoreService", "On CoreService Create");

	}
	
	@Override
	public void onTrimMemory(int level)
	{
		Log.logInfo("CoreService", "CoreService onTrimMemory...");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent != null ? intent.getAction() : null;

		return START_STICKY;
	}

	static public void keepAliveWith(Service service)
	{
	}
}
