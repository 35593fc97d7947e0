package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Network access of the device policy, through the heartbeat to the access controller (AC): the
 * AC lets the device on the network while it hears the heartbeat. setEnabled(false) keeps the
 * heartbeat task running but stops sending. The task runs on its own thread, driven by
 * ACHeartHandler: message 3 (re)starts it with the AC settings, 2 stops it.
 */
public class NetworkController {
	private static NetworkController instance;

	static volatile boolean heartbeatEnabled = true;
	static Context context;

	final Context appContext;
	final Handler handler;
	final AcHeartbeatTask heartbeatTask;
	volatile int state = 0;
	/**
	 * Time already spent in the short retry steps; past one minute the configured interval is used.
	 */
	long heartbeatDelayMs = 0L;
	long heartbeatIntervalSec = 60L;
	volatile boolean connected = false;

	private NetworkController(Context appContext) {
		this.appContext = appContext;
		context = appContext;
		HandlerThread thread = new HandlerThread("ACHeart");
		thread.start();
		this.heartbeatTask = new AcHeartbeatTask(this);
		this.handler = new ACHeartHandler(this, thread.getLooper());
	}

	public static synchronized NetworkController getInstance() {
		if (instance == null) {
			instance = new NetworkController(SFApplication.getContext().getApplicationContext());
		}
		return instance;
	}

	Context getAppContext() {
		return appContext;
	}

	public void setEnabled(boolean enabled) {
		Log.logInfo("ACHeartPolicy", "ac heartbeat enabled:" + enabled);
		heartbeatEnabled = enabled;
	}

	/**
	 * Starts the heartbeat with the AC settings (or restarts it with new ones); intervalSec is the
	 * time between heartbeats once the first minute has passed.
	 */
	public void startHeartbeat(String acAddr, int acPort, String acPasswd, int intervalSec, boolean forceConnect) {
		if (intervalSec > 0) {
			heartbeatIntervalSec = intervalSec;
		}
		heartbeatDelayMs = 0L;
		Bundle data = new Bundle();
		data.putString("acaddr", acAddr);
		data.putInt("acport", acPort);
		data.putString("acpasswd", acPasswd);
		data.putInt("acinterval", intervalSec);
		data.putBoolean("forceConnect", forceConnect);
		Message msg = handler.obtainMessage(3);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void stopHeartbeat() {
		handler.sendEmptyMessage(2);
	}
}
