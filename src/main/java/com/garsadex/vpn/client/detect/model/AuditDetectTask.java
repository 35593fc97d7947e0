/*
 * Checks audit reachability. When the device is online and both imSecurityEnabled and acEnabled
 * are set in its ImSecurityInfo, onStart launches a ConnectTestTask against the AC IM address
 * under an AuditStateListener manager. runInBackground then blocks until that manager reports
 * completion. The shared lock and finished flag carry that signal from AuditStateListener back to
 * the waiting thread, and the returned ImSecurityInfo then holds the connection result.
 */
package com.garsadex.vpn.client.detect.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garsadex.vpn.client.detect.vo.ConnectionInfo;
import com.garsadex.vpn.client.detect.vo.ImSecurityInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class AuditDetectTask extends BaseTask<Void, ImSecurityInfo> {
	private static final String TAG3 = AuditDetectTask.class.getSimpleName();
	ConnectTestTask connectTask = null;
	final Object lock = new Object();
	AtomicBoolean finished = new AtomicBoolean(false);
	ImSecurityInfo config;
	private boolean started = false;
	private TaskManager listener = new AuditStateListener(this);

	@Override
	public ImSecurityInfo produceResult() {
		return config;
	}

	public AuditDetectTask(final Context context, final String taskName,
                           final MdmListener mdmListener, final MdmInfo mdmInfo) {
		super(context, taskName);
		config = new ImSecurityInfo(context, mdmListener, mdmInfo);
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean networkAvailable = false;
		final ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, or one that is not connected, networkAvailable stays false, so
		// no test starts and runInBackground returns at once.
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null) {
			networkAvailable = netInfo.isConnected();
		}
		if (networkAvailable && config.imSecurityEnabled && config.acEnabled) {
			final String imUrl = ConnectionInfo.buildIpUrl(config.acIp,
					config.acImPort);
			final ConnectionInfo connInfo = new ConnectionInfo("AC IM", imUrl);
			connectTask = new ConnectTestTask(context, "audit", connInfo, this);
			// setManager registers connectTask with listener, so onAllFinished finds it among
			// getTasks() and copies its result.
			connectTask.setManager(listener);
			listener.start();
			started = true;
		}
	}

	@Override
	protected ImSecurityInfo runInBackground(final Void... params) {
		boolean stopRequested = false;
		// Polls in 200 ms waits and leaves at once when onStart started nothing, otherwise when
		// onAllFinished sets finished; onStart has already run before this method, so started is
		// settled.
		while (true) {
			synchronized (lock) {
				if (!started)
					break;
				if (finished.get())
					break;
				try {
					lock.wait(200);
				} catch (InterruptedException e) {
				}
			}

			// stop the managed tasks only once after cancellation
			if (!stopRequested && isCancelled()) {
				listener.stop();
				stopRequested = true;
			}
		}
		return config;
	}
}
