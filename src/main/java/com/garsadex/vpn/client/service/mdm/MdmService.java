package com.garsadex.vpn.client.service.mdm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.garsadex.vpn.client.awork.screenlock.ScreenLockHelper;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.operation.DPMSafety;
import com.garsadex.vpn.client.service.mdm.operation.DesktopManagePolicy;
import com.garsadex.vpn.client.service.mdm.operation.DesktopPolicy;
import com.garsadex.vpn.client.service.mdm.operation.GeoFenceOperation;
import com.garsadex.vpn.client.service.mdm.operation.LostPolicy;
import com.garsadex.vpn.client.service.mdm.operation.WifiNetworkPolicy;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

/**
 * The MDM service: its binder (MdmManager) serves the screens, and once the device is registered it
 * pulls the policy on a timer (PullPolicyWorker) and carries out the server's commands, which
 * MdmWorkerModule hands here through dispatch.
 */
public class MdmService extends Service {
	static final String TAG = "MdmService";

	static final String EXTRA_START_WORK = "com.garsadex.vpn.client.service.START_WORK";
	static final String EXTRA_RESTART_WORK = "com.garsadex.vpn.client.service.RESTART_WORK";
	static final String ACTION_PASSWORD_TO_UNLOCK = "com.garsadex.vpn.client.phone.action.ACTION_PASSWORD_TO_UNLOCK";

	private static volatile MdmService instance;

	/** Takes the new token of ACTION_UPDATE_TOKEN into the running session. */
	MdmNetworkManager tokenHolder;

	private com.garsadex.vpn.client.service.mdm.MdmManager binder;
	private PullPolicyWorker pullPolicyWorker;
	SecureDataCleaner secureDataCleaner;
	private TokenUpdateReceiver tokenReceiver;
	private Handler handler;
	/** The device policies that a policy command configures, attached at the first one. */
	private final List<DesktopPolicy> policies = new ArrayList<DesktopPolicy>();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.logInfo(TAG, "MdmService onCreate");
		MdmManager.init(getApplicationContext());
		binder = new com.garsadex.vpn.client.service.mdm.MdmManager(getApplicationContext());
		secureDataCleaner = new SecureDataCleaner(this);
		handler = new MdmServiceHandler(this, Looper.getMainLooper());
		tokenHolder = MdmNetworkManager.getInstance();

		tokenReceiver = new TokenUpdateReceiver(this);
		IntentFilter tokenFilter = new IntentFilter("com.garsadex.action.ACTION_UPDATE_TOKEN");
		// The token broadcast comes from this app only.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(tokenReceiver, tokenFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(tokenReceiver, tokenFilter);
		}

		MdmWorkerModule.getInstance().start();
		instance = this;

		// A device registered before (boot, process restart) starts pulling without waiting for
		// the START_WORK extra.
		if (isRegistered()) {
			startWork();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getBooleanExtra(EXTRA_RESTART_WORK, false)) {
				Log.logInfo(TAG, "restart work");
				stopWork();
				MdmManager.init(getApplicationContext());
				startWork();
			} else if (intent.getBooleanExtra(EXTRA_START_WORK, false)) {
				Log.logInfo(TAG, "start work");
				MdmManager.init(getApplicationContext());
				startWork();
			} else if (ACTION_PASSWORD_TO_UNLOCK.equals(intent.getAction())) {
				Log.logInfo(TAG, "phone unlocked with the offline password");
				// The lock screen closes itself on the unlock intent; then the policy is pulled again.
				ScreenLockHelper.unlockScreen(getApplicationContext());
				requestSync(22);
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		instance = null;
		stopWork();
		MdmWorkerModule.getInstance().stop();
		for (DesktopPolicy policy : policies) {
			policy.stop();
		}
		policies.clear();
		unregisterReceiver(tokenReceiver);
		binder.unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Registered once the registration stored the device id and the server URL.
	 */
	private static boolean isRegistered() {
		return MdmConfig.fromSettings() != null;
	}

	private void startWork() {
		if (!isRegistered()) {
			Log.logWarn(TAG, "mdm not registered, no policy pull");
			return;
		}
		if (pullPolicyWorker == null) {
			pullPolicyWorker = new PullPolicyWorker(getApplicationContext());
			pullPolicyWorker.start();
		}
		pullPolicyWorker.requestPull();
	}

	private void stopWork() {
		if (pullPolicyWorker != null) {
			pullPolicyWorker.stop();
			pullPolicyWorker = null;
		}
		MdmNetworkManager.getInstance().stop();
	}

	private void attachPolicies() {
		PolicyModeCallback callback = new PolicyModeCallback(this);
		policies.add(new DPMSafety());
		policies.add(new WifiNetworkPolicy());
		policies.add(GeoFenceOperation.getInstance());
		policies.add(new LostPolicy());
		policies.add(DesktopManagePolicy.getInstance());
		for (DesktopPolicy policy : policies) {
			policy.attach(getApplicationContext(), callback);
		}
	}

	/**
	 * A policy command (7): each policy takes the keys it reads from the command, then the command
	 * is acknowledged, Error when a policy could not be applied; the server's answer may carry the
	 * next command.
	 */
	final void applyPolicy(PlistDict plist) {
		if (plist == null) {
			return;
		}
		ConfigItem command = plist.get("Command");
		boolean applied = command instanceof PlistDict;
		if (applied && !EMMUtils.isAdminActive(this)) {
			// Without device admin no policy can be enforced: NotNow asks the server to send it
			// again at a later pull, once the user may have activated the admin.
			Log.logWarn(TAG, "device admin not active, policy not applied");
			MdmNetworkManager.getInstance().processDevicePolicy(
					NsUtils.toBytes(MdmMessageFactory.createAcknowledgement(plist, "NotNow")));
			return;
		} else if (applied) {
			if (policies.isEmpty()) {
				attachPolicies();
			}
			for (DesktopPolicy policy : policies) {
				try {
					applied &= policy.applyConfig((PlistDict) command, false);
				} catch (RuntimeException e) {
					Log.logErrorThrowable(TAG, "apply policy fail: " + policy.getClass().getSimpleName(), e);
					applied = false;
				}
			}
		}
		Log.logInfo(TAG, "policy applied: " + applied);
		PlistDict ack = MdmMessageFactory.createAcknowledgement(plist, applied ? "Acknowledged" : "Error");
		MdmNetworkManager.getInstance().processDevicePolicy(NsUtils.toBytes(ack));
	}

	/**
	 * Runs a server command on the service's thread. Dropped when the service is not running.
	 */
	public static void dispatch(int what) {
		dispatch(what, 0, 0, null);
	}

	public static void dispatch(int what, PlistDict plist) {
		dispatch(what, 0, 0, plist);
	}

	public static void dispatch(int what, int arg1, int arg2, PlistDict plist) {
		MdmService service = instance;
		if (service == null) {
			Log.logError(TAG, "MdmService not running, drop command " + what);
			return;
		}
		Message.obtain(service.handler, what, arg1, arg2, plist).sendToTarget();
	}

	/**
	 * A command raised on the device itself (e.g. the lost-device erase).
	 */
	public static void handleAction(int what) {
		dispatch(what);
	}

	/**
	 * 22: pull the policy now.
	 */
	public static void requestSync(int what) {
		dispatch(what);
	}

	final void pullNow() {
		if (pullPolicyWorker != null) {
			pullPolicyWorker.requestPull();
		} else {
			startWork();
		}
	}
}
