/*
 * Feeds AboutActivity's aboutItems into a list view. The row count is the size of that list. Each
 * row is inflated once, its child views are cached in an ItemHolder stored as the view's tag, and
 * the row is rebound whenever the list reuses it.
 */
package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

/**
 *
 * 关于页面列表的adapter
 */
class AboutListAdapter extends BaseAdapter {
    final AboutActivity activity;

    private LayoutInflater inflater;

    public AboutListAdapter(AboutActivity activity, Context context) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return activity.aboutItems.size();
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
        ItemHolder holder;

        if (convertView == null) {
            holder = new ItemHolder(activity);
            convertView = inflater.inflate(R.layout.about_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.about_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.about_nameTV);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.tv_about_item_unread_count);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The cast requires every element of aboutItems to be an AboutItem.
        AboutItem item = (AboutItem) activity.aboutItems.get(position);
        if (item != null) {
            // The item records the unread-count view of the row it is now bound to, and that same
            // view is what showUnreadCount writes the count into below.
            item.textView = holder.unreadCount;
            holder.icon.setBackgroundResource(item.iconRes);
            holder.name.setText(item.nameRes);
            activity.showUnreadCount(item.textView, item.unreadCount);
        }

        return convertView;
    }
}
