/*
 * Upload job for GeoTrackOperation. setRecords must be called before the task runs, because run
 * uploads whatever list was last set, or null if none was.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import java.util.ArrayList;

class GeoTrackTask implements Runnable{
	final GeoTrackOperation owner;
	private ArrayList<LocationRecord> records;

	GeoTrackTask(GeoTrackOperation owner){
		this.owner = owner;
		this.records = null;
	}

	public void setRecords(ArrayList<LocationRecord> records){
		this.records = records;
	}

	@Override
	public void run() {
		owner.uploadRecords(records);
	}
}
