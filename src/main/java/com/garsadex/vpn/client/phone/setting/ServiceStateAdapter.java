/*
 * Shows a list of name and value pairs, one ServiceStateItem per row. Rows are inflated once and
 * then recycled: the holder stored in each row's tag keeps its two text views, so later calls only
 * change the text.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

import java.util.List;

class ServiceStateAdapter extends BaseAdapter {
    private Context context;
    private List<ServiceStateItem> items;

    ServiceStateAdapter(Context context, List<ServiceStateItem> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Typed form of getItem; the position must be from 0 to getCount() minus 1, or the list
     * throws.
     */
    public ServiceStateItem getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an item's id changes if the list is reordered.
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ServiceStateViewHolder serviceStateViewHolder;
        // A null view means there is nothing to recycle; a non-null view was built here earlier
        // and carries its holder in the tag.
        if (view == null) {
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.service_state_list, viewGroup, false);
            ServiceStateViewHolder holder = new ServiceStateViewHolder(this);
            holder.nameView = (TextView) itemView.findViewById(R.id.service_stateNameTV);
            holder.valueView = (TextView) itemView.findViewById(R.id.service_stateValueTV);
            itemView.setTag(holder);
            serviceStateViewHolder = holder;
            view = itemView;
        } else {
            serviceStateViewHolder = (ServiceStateViewHolder) view.getTag();
        }
        ServiceStateItem serviceStateItem = this.items.get(position);
        serviceStateViewHolder.nameView.setText(serviceStateItem.name);
        serviceStateViewHolder.valueView.setText(serviceStateItem.value);
        return view;
    }
}
