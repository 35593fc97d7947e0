/*
 * List adapter that renders each FileOperation as a row: an icon chosen from its type, its path as
 * the title, and a count badge. Rows are recycled through a FileCategoryViewHolder kept in the
 * view's tag, so findViewById runs only when a new row is inflated. The list is held by reference,
 * so changes the caller makes to it appear once the list view refreshes.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.FileOperation;

import java.util.ArrayList;

public class FileCategoryAdapter extends BaseAdapter {
    /**
     * Taken directly from the constructor; getCount and getView dereference it, so a null list
     * throws NullPointerException.
     */
    private ArrayList<FileOperation> categories = null;
    private LayoutInflater inflater;
    private Context context;

    public FileCategoryAdapter(Context context, ArrayList<FileOperation> categories) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the FileOperation.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileCategoryViewHolder holder;

        if (convertView == null) {
            holder = new FileCategoryViewHolder();
            // Inflated without a parent, so the root's layout_ attributes are not resolved against
            // the list.
            convertView = inflater.inflate(R.layout.es_file_manager_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_manager_icon);
            holder.title = (TextView) convertView.findViewById(R.id.file_manager_title);
            holder.count = (Button) convertView.findViewById(R.id.transfer_num);
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous item's values, so every child below is set
            // again for this position.
            holder = (FileCategoryViewHolder) convertView.getTag();
        }

        // A count of 0 or less hides the badge with GONE, so it takes no space. For example, a
        // count of 3 shows "3".
        if (categories.get(position).getCount() > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(categories.get(position).getCount() + "");
        } else {
            holder.count.setVisibility(View.GONE);
        }
        int iconResId = EasyFileUtils.getFileIconResId(context, categories.get(position).getType());
        holder.icon.setImageResource(iconResId);
        holder.title.setText(categories.get(position).getPath());
        return convertView;
    }
}
