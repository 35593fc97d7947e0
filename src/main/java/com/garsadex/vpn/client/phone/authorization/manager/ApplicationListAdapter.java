/*
 * Binds a list of row maps to application list rows, keyed by "status", "right_settings", "id" and
 * "applicationTiem". Each row shows its status as a styled badge, its rights text, its numeric id
 * and its application time. Tapping a row opens that entry's detail screen through
 * ApplicationItemClickListener. The list and the context are package-visible so that listener can
 * read them.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.mdm.operation.MdmDbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplicationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * The constructor replaces this with the caller's own list. The "id" values must be Integer
	 * and the text values String, or the casts in getView throw ClassCastException.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	Context context;
	
	private MdmDbHelper dbHelper;

	public ApplicationListAdapter(Context context, List<Map<String, Object>> items, MdmDbHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ApplyListViewHolder holder = new ApplyListViewHolder();
		// A view is inflated and its holder stored as its tag only when there is nothing to
		// recycle. A recycled view brings back its holder from the tag, so the view lookups run
		// once per view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.application_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.show_result_tv);
			holder.subtitleText = (TextView) convertView.findViewById(R.id.show_rights_tv);
			holder.timeText = (TextView) convertView.findViewById(R.id.no_wait_hide_id_layout);
			holder.statusText = (TextView) convertView.findViewById(R.id.has_finish_application_time);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ApplyListViewHolder) convertView.getTag();
		}

		String status = (String) items.get(position).get("status");
		// The status is compared with localized string resources. A status equal to
		// R.string.not_agree gets the selector_btn_return background, one equal to
		// R.string.overtime gets selector_btn_overtime, and any other status, including null, gets
		// selector_btn_update_pwd.
		if (context.getResources().getString(R.string.not_agree).equals(status)) {
			//未通过
			holder.titleText.setText(status);
			holder.titleText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_btn_return));
		} else {
			if (context.getResources().getString(R.string.overtime).equals(status)) {
				//已过期
				holder.titleText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_btn_overtime));
				holder.titleText.setText(status);
			} else {
				//其他状态
				holder.titleText.setText(status);
				holder.titleText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_btn_update_pwd));
			}
		}
		holder.subtitleText.setText((String) items.get(position).get("right_settings"));
		holder.timeText.setText("" + (Integer) items.get(position).get("id"));
		holder.statusText.setText((String) items.get(position).get("applicationTiem"));

		// A new listener is set on every bind because a recycled view would otherwise keep the
		// listener for the position it showed before.
		holder.itemLayout.setOnClickListener(new ApplicationItemClickListener(this, position));
		return convertView;
	}
}
