/*
 * Enters favorite mode: passes code 1 to onWrongTimesChanged, sets inFavoriteMode, then redraws
 * either the whole list or only the current grid page.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.BaseAdapter;

class RcEnableModeClickListener implements View.OnClickListener {

	final RcListActivity activity;

	RcEnableModeClickListener(final RcListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View ignore) {
		activity.onWrongTimesChanged(1);

		activity.inFavoriteMode = true;
		// The flag is set before the redraw so the adapters' getView shows the favorite controls;
		// other grid pages update only when they are next notified.
		if (activity.groupLayout.getVisibility() == View.GONE) {
			activity.refreshList();
		} else {
			final BaseAdapter adapter = (BaseAdapter) activity.pageAdapters.get(activity.scrollLayout
					.getCurScreen());
			adapter.notifyDataSetChanged();
		}
	}

}
