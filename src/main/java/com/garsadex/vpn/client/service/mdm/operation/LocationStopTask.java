/*
 * Cancels one location request when run. The id is fixed at construction, so requests made later
 * are left alone.
 */
package com.garsadex.vpn.client.service.mdm.operation;

class LocationStopTask implements Runnable {
	final DPMLocation owner;
	final int requestId;
	
	LocationStopTask(DPMLocation owner, int requestId){
		this.owner = owner;
		this.requestId = requestId;
	}
	
	@Override
	public void run() {
		LocationManager.getInstance().cancelTask(requestId);
	}
}
