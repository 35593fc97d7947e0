/*
 * Caches the child views of one grid cell. Each getter looks its view up with findViewById on
 * first use and returns the stored reference afterwards.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

public class RcGridItemHolder {

	private View view;

	private TextView appName;
	private ImageView appImage;
	private ImageButton configButton;
	private ImageButton favorButton;

	final RcListActivity activity;

	/**
	 * view must be the inflated cell layout that holds the four ids; a lookup that finds nothing
	 * gives null and is repeated on every later call.
	 */
	public RcGridItemHolder(final RcListActivity activity, final View view) {
		this.activity = activity;
		this.view = view;
	}

	public TextView getAppName() {
		if (appName == null) {
			appName = (TextView) view.findViewById(R.id.pcview_appname);
		}
		return appName;
	}

	public ImageView getAppImage() {
		if (appImage == null) {
			appImage = (ImageView) view.findViewById(R.id.pcview_app_image);
		}
		return appImage;
	}

	public ImageButton getConfigButton() {
		if (configButton == null) {
			configButton = (ImageButton) view.findViewById(R.id.pcview_config);
		}
		return configButton;
	}

	public ImageButton getFavorButton() {
		if (favorButton == null) {
			favorButton = (ImageButton) view.findViewById(R.id.pcview_favor_start);
		}
		return favorButton;
	}
}
