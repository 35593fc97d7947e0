package com.garsadex.vpn.client.service.mdm.operation;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

/**
 * Common base of the device policies (DPMSafety, WifiNetworkPolicy, GeoFenceOperation, LostPolicy,
 * DesktopManagePolicy). attach keeps the context, the device policy manager, the admin component
 * and the callback; applyConfig is then called for each new policy and stop undoes the policy
 * (start has nothing to do here). attach takes the application context: the policies register
 * some receivers on the context passed in and unregister them through getAppContext in stop.
 */
public abstract class DevicePolicyOperation implements DesktopPolicy {
	protected Context context;
	protected DevicePolicyManager devicePolicyManager;
	protected ComponentName adminComponent;
	private DesktopModeCallback callback;

	@Override
	public void attach(Context context, DesktopModeCallback callback) {
		this.context = context;
		this.callback = callback;
		this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		this.adminComponent = AdminReceiver.getComponentName(context);
	}

	/**
	 * The base keeps nothing from the config and reports it as applied.
	 */
	@Override
	public boolean applyConfig(PlistDict config, boolean force) {
		return true;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Before attach (GeoFenceOperation is asked for permissions by the other policies) this is the
	 * application's context.
	 */
	public Context getAppContext() {
		return context != null ? context.getApplicationContext() : SFApplication.getContext();
	}

	/**
	 * Tells the callback that the state bit (for example 2 SIM count, 4 SIM change, 32 lost
	 * device) is back in order.
	 */
	protected void notifySuccess(int flag) {
		if (callback != null) {
			callback.onSettingChanged(flag);
		}
	}

	/**
	 * Tells the callback that the state bit is violated.
	 */
	protected void notifyFailure(int flag) {
		if (callback != null) {
			callback.onModeSet(flag);
		}
	}
}
