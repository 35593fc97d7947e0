/*
 * Feeds a list of strings into the rows of a sheet dialog list, reusing each inflated row through
 * a SheetViewHolder kept in the view's tag. Each getView call also picks a rounded background from
 * the row's position, so that the rows together form one block with rounded outer corners.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.util.List;

class SheetAdapter extends BaseAdapter{
    private List<String> items;
    private Context context;

    SheetAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        // A null list is shown as an empty sheet rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SheetViewHolder viewHolder = null;
        // Only a fresh row is inflated and looked up; a recycled row gets its holder back from the
        // tag set below.
        if (convertView == null) {
            viewHolder = new SheetViewHolder(this);
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_sheet_dialog, parent, false);
            viewHolder.textView = (TextView) convertView
                    .findViewById(R.id.tv_sheet_item);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout_sheet_dialog);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SheetViewHolder) convertView.getTag();
        }
        // The background is set on every call, recycled rows included, because a row reused at
        // another position needs other corners.
        LinearLayout layout = viewHolder.layout;
        // Round only the outer corners of the first and last rows
        if (position == 0) {
            // With three items, position 0 gets radii 35,35,0,0, position 1 all zeros and position
            // 2 0,0,35,35; a single item gets 35 on all four.
            if (getCount() == 1) {
                layout.setBackground(new RoundedStateDrawable(0xFFC6D4DD, 0xFF96ACC2, 35, 35, 35, 35));
            } else {
                layout.setBackground(new RoundedStateDrawable(0xFFC6D4DD, 0xFF96ACC2, 35, 35, 0, 0));
            }
        } else if (position == (getCount() - 1)) {
            layout.setBackground(new RoundedStateDrawable(0xFFC6D4DD, 0xFF96ACC2, 0, 0, 35, 35));
        } else {
            layout.setBackground(new RoundedStateDrawable(0xFFC6D4DD, 0xFF96ACC2, 0, 0, 0, 0));
        }
        viewHolder.textView.setText(items.get(position));

        return convertView;
    }
}
