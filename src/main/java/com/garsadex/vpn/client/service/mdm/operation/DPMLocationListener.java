/*
 * Adapts LocationCallback to DPMLocation's single onLocationResult(code, location). An error
 * passes its code with a null location, and a success passes code 0 with the location.
 */
package com.garsadex.vpn.client.service.mdm.operation;

/**
 * 获取百度位置信息回调对象
 */
class DPMLocationListener implements LocationCallback{
	final DPMLocation owner;

	DPMLocationListener(DPMLocation owner){
		this.owner = owner;
	}

	@Override
	public void onLocationError(int code) {
		owner.onLocationResult(code, null);
	}

	@Override
	public void onLocationResult(BaiduLocation loc) {
		owner.onLocationResult(0, loc);
	}

}
