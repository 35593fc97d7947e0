/*
 * Opens the resource configuration screen for the grid item whose id RcGridAdapter stored as the
 * clicked button's tag.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class RcConfigClickListener implements View.OnClickListener {

	final RcGridAdapter adapter;

	RcConfigClickListener(final RcGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(final View view) {
		// The tag comes from info.get("id") and is cast to String here.
		adapter.activity.openResourceConfig((String) view.getTag());
	}

}
