package com.garsadex.vpn.client.service.mdm;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Tells the global-policy listeners that the global policy changed.
 */
class RegionChangeNotifier {
	final MdmManager manager;

	RegionChangeNotifier(MdmManager manager) {
		this.manager = manager;
	}

	void notifyRegionChanged() {
		int n = manager.operationListeners.beginBroadcast();
		for (int i = n; i-- > 0; ) {
			try {
				manager.operationListeners.getBroadcastItem(i).onGlobalPolicyChanged();
			} catch (Exception e) {
				Log.logErrorThrowable("MdmManager", "notify global policy fail", e);
			}
		}
		manager.operationListeners.finishBroadcast();
	}
}
