/*
 * Leaves favorite mode: passes code 2 to onWrongTimesChanged, clears inFavoriteMode, then redraws
 * either the whole list or only the current grid page.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.BaseAdapter;

class RcDisableModeClickListener implements View.OnClickListener {

	final RcListActivity activity;

	RcDisableModeClickListener(final RcListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View ignore) {
		activity.onWrongTimesChanged(2);

		activity.inFavoriteMode = false;
		// The flag is cleared before the redraw so getView reads the new value; in the grid case
		// only the adapter of the screen now showing is notified.
		if (activity.groupLayout.getVisibility() == View.GONE) {
			activity.refreshList();
		} else {
			final BaseAdapter adapter = (BaseAdapter) activity.pageAdapters.get(activity.scrollLayout
					.getCurScreen());
			adapter.notifyDataSetChanged();
		}
	}
}
