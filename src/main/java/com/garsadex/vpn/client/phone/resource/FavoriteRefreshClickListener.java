package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class FavoriteRefreshClickListener implements View.OnClickListener {

	final FavoriteActivity activity;

	FavoriteRefreshClickListener(final FavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		// Same steps as RcRefreshClickListener but allDone runs first, then the favorite tab
		// reloads.
		activity.allDone(4);
		activity.toggleIconMode();
		activity.refreshAppList(activity.favoriteTab);
	}

}
