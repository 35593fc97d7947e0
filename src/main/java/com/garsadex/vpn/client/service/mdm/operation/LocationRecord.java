package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.utils.plist.PlistDict;

/**
 * One tracked position waiting to be reported to the MDM server.
 */
class LocationRecord {
	final double latitude;
	final double longitude;
	final long time;

	LocationRecord(BaiduLocation location) {
		this.latitude = location.latitude;
		this.longitude = location.longitude;
		this.time = location.time;
	}

	PlistDict toPlist() {
		PlistDict dict = new PlistDict();
		dict.put("Latitude", String.valueOf(latitude));
		dict.put("Longitude", String.valueOf(longitude));
		dict.putLong("Time", time / 1000L);
		return dict;
	}
}
