/*
 * Routes location callbacks into GeoTrackOperation.onLocation. Errors are logged and forwarded as
 * a null location, so the owner handles both outcomes through one method.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.utils.logger.Log;

class GeoTrackLocationListener implements LocationCallback {
	final GeoTrackOperation owner;

	GeoTrackLocationListener(GeoTrackOperation owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationError(int errorId) {
		Log.logErrorFormat("DPMGeoTrack", "get location error, code:%d", errorId);
		owner.onLocation(null);
	}

	@Override
	public void onLocationResult(BaiduLocation loc) {
		owner.onLocation(loc);
	}

}
