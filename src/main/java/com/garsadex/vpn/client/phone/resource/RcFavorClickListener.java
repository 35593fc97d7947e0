/*
 * Toggles whether one grid item's resource map is a favorite in ResourceManager and keeps that
 * item's star image in step with the result.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Map;

class RcFavorClickListener implements View.OnClickListener {

	final RcGridAdapter adapter;

	final Map info;

	final RcGridItemHolder holder;

	RcFavorClickListener(final RcGridAdapter adapter, final Map info,
			final RcGridItemHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		Log.doNothing();
		// The state is read from ResourceManager on each click rather than from the image, so a
		// stale star does not invert the toggle.
		if (ResourceManager.getInstance().getFavorites().contains(info)) {
			Log.doNothing();
			// On removal the star is cleared first and the result of removeFavorite is not
			// checked.
			holder.getFavorButton().setImageResource(R.drawable.es_unfavor);
			ResourceManager.getInstance().removeFavorite(info);
		} else {
			// When addFavorite returns false the star stays unchanged and a toast appears; 64 is
			// only formatted into the favorite_limit message and is not checked here.
			if (!ResourceManager.getInstance().addFavorite(info)) {
				Toast.makeText(
						adapter.activity,
						adapter.activity.getString(R.string.favorite_limit,
								Integer.valueOf(64)), Toast.LENGTH_SHORT).show();
			} else {
				holder.getFavorButton().setImageResource(R.drawable.es_favor);
			}
		}
	}

}
