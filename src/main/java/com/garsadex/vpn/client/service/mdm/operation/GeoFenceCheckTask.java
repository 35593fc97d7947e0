/*
 * Runnable that GeoFenceOperation posts on its main-thread handler, immediately or delayed, to
 * start a location request.
 */
package com.garsadex.vpn.client.service.mdm.operation;

class GeoFenceCheckTask implements Runnable{
	final GeoFenceOperation owner;

	GeoFenceCheckTask(GeoFenceOperation owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestLocation();
	}
}
