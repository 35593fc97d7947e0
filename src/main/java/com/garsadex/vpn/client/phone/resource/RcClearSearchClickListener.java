/*
 * Empties the activity's search input; any text watcher on that field sees this as an ordinary
 * edit.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class RcClearSearchClickListener implements View.OnClickListener {

	final RcListActivity activity;

	RcClearSearchClickListener(final RcListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View ignore) {
		activity.searchInput.setText("");
	}

}
