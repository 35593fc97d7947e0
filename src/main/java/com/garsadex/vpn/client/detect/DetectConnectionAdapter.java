/*
 * Adapter for the network connection test table, with one DetectResultItem per row in the
 * detect_connection_listview_item layout. getView inflates a row only when no recycled view is
 * given, keeps its six text views in a DetectItemViewHolder stored as the view tag, and reuses
 * them later. bindRow then writes all six columns in the colour picked by the item's level.
 */
package com.garsadex.vpn.client.detect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.util.List;

/**
 * 网络连接测试结果列表的适配器
 */
public class DetectConnectionAdapter extends BaseAdapter
{
	private Context					context;
	/**
	 * Kept by reference, so changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<DetectResultItem>	items;

	public DetectConnectionAdapter(Context context, List<DetectResultItem> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids follow the list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DetectResultItem item = items.get(position);
		DetectItemViewHolder holder = null;
		// findViewById runs only when a row view is first inflated; recycled views get their
		// holder back from the tag.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.detect_connection_listview_item, parent, false);
			holder = new DetectItemViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_table_column_name);
			holder.statusView = (TextView) convertView.findViewById(R.id.item_table_column_status);
			holder.networkView = (TextView) convertView.findViewById(R.id.item_table_column_network);
			holder.useTimeView = (TextView) convertView.findViewById(R.id.item_table_column_use_time);
			holder.urlView = (TextView) convertView.findViewById(R.id.item_table_column_url);
			holder.addressView = (TextView) convertView.findViewById(R.id.item_table_column_address);
			convertView.setTag(holder);
		}
		else
		{
			holder = (DetectItemViewHolder) convertView.getTag();
		}
		// getLevelColor gives a colour resource id, which is resolved here to the actual colour
		// value.
		int colorID = item.getLevelColor();
		int color = context.getResources().getColor(colorID);
		bindRow(holder, item, color);
		return convertView;
	}

	private void bindRow(DetectItemViewHolder holder, DetectResultItem item, int color)
	{
		holder.nameView.setTextColor(color);
		holder.nameView.setText(item.name);
		holder.statusView.setTextColor(color);
		holder.statusView.setText(item.status);
		holder.networkView.setTextColor(color);
		holder.networkView.setText(item.network);
		holder.useTimeView.setTextColor(color);
		// useTime is converted to a string first, because setText with an int would be read as a
		// resource id.
		holder.useTimeView.setText(String.valueOf(item.useTime));
		holder.urlView.setTextColor(color);
		holder.urlView.setText(item.url);
		holder.addressView.setTextColor(color);
		holder.addressView.setText(item.address);
	}
}
