/*
 * Click listener that finishes the ServiceStatusActivity it was given.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class StatusFinishClickListener implements View.OnClickListener {
	final ServiceStatusActivity activity ;
	
	StatusFinishClickListener(ServiceStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
