package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class FavoriteRefreshClickListener implements View.OnClickListener {

	final FavoriteActivity activity;

	FavoriteRefreshClickListener(final FavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		// Same steps as RcRefreshClickListener but switchMode runs first, then the favorite tab
		// reloads.
		activity.switchMode(4);
		activity.toggleIconMode();
		activity.showTab(activity.favoriteTab);
	}

}
