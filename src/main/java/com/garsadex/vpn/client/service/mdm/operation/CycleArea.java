/*
 * Circular fence area: a point counts as inside when its distance from the stored centre is no
 * greater than the radius, with the distance computed by GeoUtils.distanceMeters.
 * GeoFenceOperation.parseArea builds it from a type-1 location string, and
 * GeoFencePolicy.checkLocation calls isInside on each enabled fence.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.utils.GeoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

final class CycleArea implements GeoFenceArea {
	final GeoFenceOperation owner;

	// 圈圈半径
    double radius;
    // 圈圈中心的经度
    double longitude;
    // 圈圈中心的纬度
    double latitude;

    public CycleArea(GeoFenceOperation owner, double radius, double longitude, double latitude) {
    	this.owner = owner;
        this.radius = radius;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
	public boolean isInside(BaiduLocation location) {
    	// 直接判断是否在圈圈里
    	double distance = GeoUtils.distanceMeters(location.longitude, location.latitude, this.longitude, this.latitude);
        Log.logInfoFormat("DPMGeoFence", "GeoFence location:%s", toString());
        Log.logInfoFormat("DPMGeoFence","current location ---- location.longitude:%f, location" +
                ".latitude:%f, distance:%f", location.longitude, location.latitude, distance);
        // The boundary is inclusive, so with radius 500 a distance of exactly 500 still counts as
        // inside.
        return distance <= this.radius;
    }

    @Override
    public String toString() {
        return String.format("cycle area :radius:%f longitude:%f, latitude:%f", radius, longitude, latitude);
    }
}
