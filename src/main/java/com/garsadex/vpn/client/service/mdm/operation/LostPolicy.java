package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.MdmNetworkManager;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 设备丢失
 *
 */
public class LostPolicy extends DevicePolicyOperation
{
	private boolean lostEnabled;
	private long lostTimeoutDays;
	private Date lostTime;
	private LostAction lostAction;
	private boolean stateChangePending = false;
	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> timeoutFuture;

	private String markFilePath;
	private SimpleDateFormat dateFormat;
	PolicyHandler handler;

	private static int lockOperation = 0; // 0 Lock Device
	private static int eraseOperation = 1; // 1 Wipe Device
	private BroadcastReceiver connectReceiver = new LostReceiver(this);

	@Override
	public void attach(Context context, DesktopModeCallback callback)
	{
		super.attach(context, callback);

		this.lostEnabled = false;
		this.lostTimeoutDays = 0L;
		this.lostAction = LostAction.LOCK;

		this.handler = new PolicyHandler(this);
		this.scheduler = Executors.newSingleThreadScheduledExecutor();
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.markFilePath = new File(getAppContext().getFilesDir(), "lost.mark").getAbsolutePath();
		this.lostTime = readLostTime();
		if (this.lostTime == null)
		{
			this.lostTime = new Date();
			saveLostTime(lostTime);
		}

		Log.logInfo("LostPolicy", "lostTime " + this.lostTime.toString());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garsadex.vpn.client.service.intent.action.CONNECT_STATUS");
		// From API 33 an app-internal action needs the not-exported flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getAppContext().registerReceiver(connectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			getAppContext().registerReceiver(connectReceiver, intentFilter);
	}

	private void detach()
	{
		this.handler.removeCallbacksAndMessages(null);

		getAppContext().unregisterReceiver(connectReceiver);

		this.scheduler.shutdown();
	}

	@Override
	public void stop()
	{
		detach();

		super.stop();
	}

	@Override
	public boolean applyConfig(PlistDict policy, boolean inited)
	{
		boolean success = true;

		if (NsUtils.getInt(policy, "LostCheck") == 1)
		{
			this.lostEnabled = true;
		}
		else
		{
			this.lostEnabled = false;
		}

		this.lostTimeoutDays = NsUtils.getInt(policy, "LostTimeout");

		if (NsUtils.getInt(policy, "LostOperation") == lockOperation)
		{
			this.lostAction = LostAction.LOCK;
		}
		else
		{
			this.lostAction = LostAction.ERASE;
		}

		scheduleLostCheck();

		if (this.lostEnabled && this.lostAction == LostAction.ERASE && !EMMUtils.isAdminActive(getAppContext()))
		{
			success = false;

			Log.logError("LostPolicy", "MDM Admin required");
		}

		return success;
	}

	final void onDeviceStateChanged()
	{
		if (MdmNetworkManager.getInstance().isConnected())
		{
			this.lostTime = new Date();
			saveLostTime(this.lostTime);
			scheduleLostCheck();

			if (this.stateChangePending)
			{
				Log.logInfo("LostPolicy", "device state changed(LOST to UNLOST)");

				notifySuccess(32);

				this.stateChangePending = false;
			}
		}
	}

	final void checkLostTimeout()
	{
		if (this.lostEnabled && (new Date().getTime() - this.lostTime.getTime() > this.lostTimeoutDays * 24L * 60L * 60L * 1000L))
		{
			executeLostAction();
		}
	}

	private void executeLostAction()
	{
		if (this.lostAction == LostAction.LOCK)
		{
			notifyFailure(32);

			this.stateChangePending = true;
		}
		else
		{
			MdmService.handleAction(10);
		}
	}

	private void scheduleLostCheck()
	{
		if (this.lostEnabled)
		{
			long lostTimeInMillis = this.lostTime.getTime();
			long nowInMillis = new Date().getTime();
			long diffMillis = this.lostTimeoutDays * 24L * 60L * 60L * 1000L;

			if (lostTimeInMillis + diffMillis < nowInMillis)
			{
				executeLostAction();
			}
			else
			{
				long delayMillis = lostTimeInMillis + diffMillis - nowInMillis;

				if (this.timeoutFuture != null)
				{
					this.timeoutFuture.cancel(false);
				}

				this.timeoutFuture = this.scheduler.schedule(new LostTimeoutTask(this), delayMillis, TimeUnit.MILLISECONDS);
			}
		}
	}

	private Date readLostTime()
	{
		Date lostTimeInReading = null;

		try
		{
			File file = new File(this.markFilePath);
			if (file.exists())
			{
				String str = MdmManager.readDecrypted(this.markFilePath);

				lostTimeInReading = this.dateFormat.parse(str);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return lostTimeInReading;
	}

	private void saveLostTime(Date lostTime)
	{
		String timeInString = this.dateFormat.format(lostTime);

		MdmManager.writeEncrypted(this.markFilePath, timeInString);
	}
    
}
