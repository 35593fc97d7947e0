package com.garsadex.vpn.client.launcher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the home screen items as icon and title cells.
 */
class LauncherItemAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<LauncherItem> items = new ArrayList<LauncherItem>();

	LauncherItemAdapter(Launcher launcher) {
		this.inflater = LayoutInflater.from(launcher);
	}

	void setItems(List<LauncherItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public LauncherItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.launcher_item, parent, false);
		}
		LauncherItem item = items.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.launcher_item_icon);
		TextView title = (TextView) view.findViewById(R.id.launcher_item_title);
		if (item.icon != null) {
			icon.setImageDrawable(item.icon);
		} else {
			icon.setImageResource(R.drawable.default_app_icon);
		}
		title.setText(item.title);
		return view;
	}
}
