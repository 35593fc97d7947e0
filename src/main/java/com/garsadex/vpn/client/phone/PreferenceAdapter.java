/*
 * List adapter that renders PreferenceItem rows and uses each item's type as its view type, so
 * recycled views keep a matching layout. Type 4 inflates a separator; the other types inflate a
 * preference layout whose widget frame gets a checkbox for type 1 or a dropdown for types 2 and 3.
 * For every row getView sets the title, and for non-separators also the summary and checkbox
 * state. Callers change the shared list, then call refresh.
 */
package com.garsadex.vpn.client.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.util.List;

public class PreferenceAdapter extends BaseAdapter {
	// item types: 1 checkbox, 2 and 3 dropdown, 4 separator

	private List<PreferenceItem> items;

	public PreferenceAdapter() {

	}

	public PreferenceAdapter(List<PreferenceItem> items) {
		this.items = items;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Scans in list order and returns the first item with the id, so duplicates resolve to the
	 * earliest one; it returns null when none match.
	 */
	public PreferenceItem findById(int id) {
		for (PreferenceItem item : items) {
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// The count of five covers view types 0 through 4, so item types must stay in that range
		// for recycling to work.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		return items == null ? 0 : items.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreferenceItem pi = items.get(position);

		// A layout is inflated only for new views; a recycled convertView has the same view type,
		// so its widget already matches.
		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(parent.getContext());
			if (pi.type == 4) {
				convertView = inflator.inflate(R.layout.preference_separator, null);
			} else {
				convertView = inflator.inflate(R.layout.preference, null);
				LinearLayout widgetFrame = (LinearLayout) convertView
						.findViewById(android.R.id.widget_frame);
				// Any type other than 1, 2 or 3 gets an empty widget frame.
				switch (pi.type) {
				case 1:
					widgetFrame.addView(inflator.inflate(R.layout.preference_checkbox, null));
					break;
				case 2:
					// fall through
				case 3:
					widgetFrame.addView(inflator.inflate(R.layout.preference_dropdown, null));
					break;
				}
			}
		}

		TextView title = ((TextView) convertView.findViewById(android.R.id.title));
		title.setText(pi.title);

		if (pi.type != 4) {
			TextView summary = ((TextView) convertView.findViewById(android.R.id.summary));
			// Visibility and text are set on every bind, so a recycled row never keeps an earlier
			// item's summary.
			if (pi.summary == null) {
				summary.setVisibility(View.GONE);
			} else {
				summary.setVisibility(View.VISIBLE);
				summary.setText(pi.summary);
			}
			if (pi.type == 1) {
				LinearLayout widgetFrame = (LinearLayout) convertView
						.findViewById(android.R.id.widget_frame);
				// The checkbox is taken as the first child of the widget frame, where case 1 added
				// it.
				CheckBox box = (CheckBox) widgetFrame.getChildAt(0);
				box.setChecked(pi.checked);
			}
		}

		return convertView;
	}

}
