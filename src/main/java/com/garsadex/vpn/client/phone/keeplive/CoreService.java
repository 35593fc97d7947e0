/*
 * Runs a sticky, unbound service that, while alive, listens for screen on, screen off and unlock
 * broadcasts and hands them to ScreenStateReceiver, which opens or closes TransparentActivity.
 * keepAliveWith starts it from another service, and TransparentActivity starts it again each time
 * it resumes.
 */
package com.garsadex.vpn.client.phone.keeplive;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// this service instance.
		registerReceiver(screenReceiver, filter);

	}
	
	@Override
	public void onTrimMemory(int level)
	{
		Log.logInfo("CoreService", "CoreService onTrimMemory...");
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(screenReceiver);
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

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and re-registers the receiver.
		return START_STICKY;
	}

	/**
	 * Starts the keep-alive service along with the given one.
	 */
	static public void keepAliveWith(Service service)
	{
		service.startService(new Intent(service, CoreService.class));
	}
}
