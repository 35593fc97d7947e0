package com.garsadex.vpn.client.service.mdm.operation;

/**
 * One location fix, in degrees, as the location policies read it. It is filled from the platform
 * location service by LocationManager.
 */
public class BaiduLocation {
	public double latitude;
	public double longitude;
	/**
	 * Wall-clock time of the fix in milliseconds.
	 */
	public long time;

	public BaiduLocation(double latitude, double longitude, long time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	@Override
	public String toString() {
		return String.format("latitude:%f longitude:%f time:%d", latitude, longitude, time);
	}
}
