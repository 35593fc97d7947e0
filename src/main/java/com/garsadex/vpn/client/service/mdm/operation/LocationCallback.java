package com.garsadex.vpn.client.service.mdm.operation;

/**
 * Result of one LocationManager request: either a fix or an error code.
 */
interface LocationCallback {
	void onLocationError(int errorId);

	void onLocationResult(BaiduLocation location);
}
