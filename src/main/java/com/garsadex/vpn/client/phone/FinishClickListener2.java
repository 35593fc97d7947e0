package com.garsadex.vpn.client.phone;

import android.view.View;

/**
 * A click on any attached view closes the ServiceStatusActivity.
 */
class FinishClickListener2 implements View.OnClickListener {
	final ServiceStatusActivity activity ;
	
	FinishClickListener2(ServiceStatusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
