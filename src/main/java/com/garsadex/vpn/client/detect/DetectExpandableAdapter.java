/*
 * Feeds a list of result groups to an expandable list, with one group row per group and one child
 * row per entry. Group rows are recycled through a holder kept in the view tag. Child rows are
 * rebuilt unless the recycled view was made for the very same entry object. Entries of type 4 get
 * a table layout whose nested list is filled by a fresh connection adapter; all other entries get
 * a name, value and icon row. Ids are derived from positions and are reported as stable.
 */
package com.garsadex.vpn.client.detect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.util.List;

public class DetectExpandableAdapter extends BaseExpandableListAdapter
{

	static final String	         TAG	= DetectExpandableAdapter.class.getSimpleName();
	private Context	             context;
	private List<DetectResultGroup>	groups;

	public DetectExpandableAdapter(Context context, List<DetectResultGroup> groups)
	{
		this.context = context;
		this.groups = groups;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row carries its holder
		// in the tag set below.
		if (null == convertView)
		{
			convertView = LayoutInflater.from(this.context).inflate(R.layout.detect_expandable_list_group_layout, parent, false);
			holder = new GroupViewHolder();
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.expandIcon = (ImageView) convertView.findViewById(R.id.tv_group_expand_icon);
			convertView.setTag(holder);
		} else
		{
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow image is set on every bind because a recycled row may come from a group that
		// was in the other state.
		if (isExpanded)
		{
			holder.expandIcon.setImageResource(R.drawable.detect_expand_group_icon_up);
		} else
		{
			holder.expandIcon.setImageResource(R.drawable.detect_expand_group_icon_down);
		}
		holder.groupName.setText(this.groups.get(groupPosition).getTitle());
		return convertView;
	}

	private View createTableChildView(Context context, ViewGroup parent, ChildViewHolder holder)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.detect_expandable_list_item_table, parent, false);
		holder.tableLayout = view.findViewById(R.id.item_detect_exlist_item_table_layout);
		// The nested list gets its result header once, when the row is created; rebinding only
		// swaps the adapter.
		DetectConnectionListView tableList = (DetectConnectionListView) view.findViewById(R.id.user_list_view);
		holder.tableList = tableList;
		tableList.addResultHeader();
		return view;
	}

	private View createNormalChildView(Context context, ViewGroup parent, ChildViewHolder holder)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.detect_expandable_list_item_normal, parent, false);
		holder.normalLayout = view.findViewById(R.id.item_detect_exlist_item_layout);
		holder.resultIcon = (ImageView) view.findViewById(R.id.result_img_icon);
		holder.descName = (TextView) view.findViewById(R.id.tv_desc_name);
		holder.descValue = (TextView) view.findViewById(R.id.tv_desc_value);
		return view;
	}

	private void bindTableChild(Context context, ChildViewHolder holder)
	{
		DetectResultEntry item = holder.item;
		// A new adapter over the entry's children is set on every bind, so the table shows the
		// child list as it is now.
		DetectConnectionAdapter adapter = new DetectConnectionAdapter(this.context, item.getChildren());
		holder.tableList.setAdapter(adapter);
	}

	private void bindNormalChild(Context context, ChildViewHolder holder)
	{
		DetectResultEntry item = holder.item;
		int iconResId = item.getIconRes();

		holder.descName.setText(item.getText());
		String value = item.getValue();
		// A null value hides the value text entirely; otherwise the text colour comes from the
		// entry's colour resource.
		if (null != value)
		{
			holder.descValue.setVisibility(View.VISIBLE);
			int colorResId = item.getColorRes();
			holder.descValue.setTextColor(this.context.getResources().getColor(colorResId));
			holder.descValue.setText(value);
		} else
		{
			holder.descValue.setVisibility(View.GONE);
		}

		// Icon ids above zero are shown. Zero or below makes the icon INVISIBLE, which, unlike
		// GONE, keeps its space in the layout.
		if (iconResId > 0)
		{
			holder.resultIcon.setVisibility(View.VISIBLE);
			holder.resultIcon.setImageResource(iconResId);
		} else
		{
			holder.resultIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		DetectResultEntry item = this.groups.get(groupPosition).getItem(childPosition);

		int type = item.getType();
		ChildViewHolder tableHolder;

		// The tag of a recycled view is read as a candidate holder; there is none when the list
		// has no view to recycle.
		if (null == convertView)
		{
			tableHolder = null;
		} else
		{
			tableHolder = (ChildViewHolder) convertView.getTag();
		}
		ChildViewHolder holder;
		// a recycled view is only reused when it was built for the same entry
		if (null == convertView || tableHolder == null || tableHolder.item != item)
		{
			holder = new ChildViewHolder();
			holder.item = item;
			View childView;
			// Type 4 needs the table layout. Since a holder is reused only for the identical
			// entry, a table row is never bound as a normal row, nor a normal row as a table.
			if (type == 4)
			{
				childView = createTableChildView(this.context, parent, holder);
			} else
			{
				childView = createNormalChildView(this.context, parent, holder);
			}
			childView.setTag(holder);
			convertView = childView;
		} else
		{
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Binding runs on every call, whether the view was just built or reused.
		if (type == 4)
		{
			bindTableChild(this.context, holder);
		} else
		{
			bindNormalChild(this.context, holder);
		}
		return convertView;
	}

	@Override
	public int getGroupCount()
	{
		return this.groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return this.groups.get(groupPosition).size();
	}

	public DetectResultGroup getGroupData(int groupPosition)
	{
		return this.groups.get(groupPosition);
	}

	public DetectResultEntry getChildData(int groupPosition, int childPosition)
	{
		return this.groups.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Both positions are packed into one id: group 2, child 5 gives 2 * 10000 + 5 = 20005. Ids
		// stay distinct while childPosition is below 10000.
		return (groupPosition * 10000L + childPosition);
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getChildData(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return getGroupData(groupPosition);
	}
}
