package com.garsadex.vpn.client.service.mdm.operation;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listener of one request; it also holds the request's timeout.
 */
class LocationRequestTask implements LocationListener {
	final LocationManager owner;
	final int id;
	final LocationCallback callback;
	final Runnable timeoutTask;

	LocationRequestTask(LocationManager owner, int id, LocationCallback callback) {
		this.owner = owner;
		this.id = id;
		this.callback = callback;
		this.timeoutTask = new LocationErrorTask(this, LocationManager.ERROR_TIMEOUT);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (owner.complete(this)) {
			callback.onLocationResult(new BaiduLocation(location.getLatitude(),
					location.getLongitude(), location.getTime()));
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
