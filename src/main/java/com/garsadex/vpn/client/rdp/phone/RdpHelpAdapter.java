/*
 * Supplies the help layout with one stretched image per guide drawable plus one blank trailing
 * item, so the count is the guide total plus one.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garsadex.vpn.client.awork.std.R;

class RdpHelpAdapter extends BaseAdapter {
	final RdpHelpLayout layout;
	int[] guideImages = { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04,
			R.drawable.guide_05 };

	RdpHelpAdapter(RdpHelpLayout layout) {
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return guideImages.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is not reused.
		ImageView view = new ImageView(layout.context);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// The extra last position has no image. Its left padding equals the display width, giving
		// a blank screen-wide item, and it needs layout.context to be an RdpViewActivity.
		if (position < guideImages.length)
			view.setImageBitmap(layout.loadBitmap(guideImages[position]));
		else
			view.setPadding(((RdpViewActivity) layout.context).getWindowManager().getDefaultDisplay().getWidth(), 0,
					0, 0);
		return view;
	}
}
