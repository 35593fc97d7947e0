package com.garsadex.vpn.client.service.mdm;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Keeps the current work region (status) and tells the region listeners when it switches.
 */
class RegionChangeListener {
	final MdmManager manager;
	private int region = 0;
	private int registered = 0;

	RegionChangeListener(MdmManager manager) {
		this.manager = manager;
	}

	synchronized void register() {
		registered++;
	}

	synchronized void unregister() {
		if (registered > 0) {
			registered--;
		}
	}

	/**
	 * Stores the new region and reports the switch from the old one.
	 */
	synchronized void updateRegion(int status) {
		int from = region;
		region = status;
		if (registered == 0 || from == status) {
			return;
		}
		int n = manager.deviceListeners.beginBroadcast();
		for (int i = n; i-- > 0; ) {
			try {
				manager.deviceListeners.getBroadcastItem(i).onRegionSwitched(from, status);
			} catch (Exception e) {
				Log.logErrorThrowable("MdmManager", "notify region switch fail", e);
			}
		}
		manager.deviceListeners.finishBroadcast();
	}
}
