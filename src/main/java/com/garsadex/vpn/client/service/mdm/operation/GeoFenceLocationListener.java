/*
 * Routes location callbacks into GeoFenceOperation.onLocation. An error is logged and passed on as
 * a null location, which onLocation treats as a missed fix: it either reuses the old result or
 * sets outside.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 获取位置信息回调对象
 */
class GeoFenceLocationListener implements LocationCallback{
	final GeoFenceOperation owner;

	GeoFenceLocationListener(GeoFenceOperation owner){
		this.owner = owner;
	}

	@Override
	public void onLocationError(int errorId) {
		Log.logErrorFormat("DPMGeoFence", "get location error, code:%d", errorId);
        owner.onLocation(null);
	}

	@Override
	public void onLocationResult(BaiduLocation location) {
		owner.onLocation(location);
	}

}
