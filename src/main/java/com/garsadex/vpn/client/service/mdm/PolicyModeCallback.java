package com.garsadex.vpn.client.service.mdm;

import com.garsadex.vpn.client.awork.screenlock.ScreenLockHelper;
import com.garsadex.vpn.client.service.mdm.operation.DesktopModeCallback;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Hears the device policies' state bits (2 SIM count, 4 SIM change, 32 lost device): a violated
 * bit is logged, and the lost device (32) locks the phone until the offline password unlocks it.
 */
final class PolicyModeCallback implements DesktopModeCallback {
	final MdmService service;

	PolicyModeCallback(MdmService service) {
		this.service = service;
	}

	@Override
	public void onSettingChanged(int flag) {
		Log.logInfo(MdmService.TAG, "policy state in order: " + flag);
	}

	@Override
	public void onModeSet(int flag) {
		Log.logWarn(MdmService.TAG, "policy state violated: " + flag);
		if (flag == 32) {
			// The lock screen lists its reasons from these flags (32: the device is lost).
			EMMPrefs.putInt(service.getApplicationContext(), "com.garsadex.key.KEY_LOCK_FLAGS_SAVED", flag);
			ScreenLockHelper.lockScreen(service.getApplicationContext());
		}
	}
}
