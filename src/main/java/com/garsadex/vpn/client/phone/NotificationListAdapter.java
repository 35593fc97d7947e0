/*
 * List adapter for MdmNotificationActivity that reads the activity's items list directly and keeps
 * no copy of its own. getView reuses rows through a NotificationViewHolder kept as the row tag. It
 * fills each row's icon, message and date from a NotificationItem.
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

class NotificationListAdapter extends BaseAdapter
{
    final MdmNotificationActivity activity;
    
    private LayoutInflater inflater;
    
    public NotificationListAdapter(MdmNotificationActivity activity, Context context)
    {
        this.activity = activity;

        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount()
    {
        // The count follows activity.items directly, so the adapter must be notified after
        // that list changes.
        return activity.items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // No item or id is exposed; callers read activity.items by position.
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so click listeners get 0 as the id and must use the position
        // instead.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NotificationViewHolder viewHolder = null;
        
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null)
        {
            viewHolder = new NotificationViewHolder(activity);
            convertView = inflater.inflate(R.layout.mdm_notification_item, null);
            
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.notify_item_icon);
            viewHolder.messageView = (TextView) convertView.findViewById(R.id.notify_item_message);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.notify_item_date);
            
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (NotificationViewHolder) convertView.getTag();
        }
        
        // The cast expects every element of activity.items to be a NotificationItem; a null entry
        // leaves a recycled row showing its old content.
        NotificationItem item = (NotificationItem) activity.items.get(position);
        
        if(item != null)
        {
            // icon only for unread notifications
            if (item.state == 0)
                viewHolder.iconView.setBackgroundResource(item.iconRes);
            else
                viewHolder.iconView.setBackgroundResource(0);
            
            // Message and date are set for read and unread items alike. Only the icon depends on
            // state, and setting resource 0 clears it on a reused row.
            viewHolder.messageView.setText(item.message);
            viewHolder.dateView.setText(item.date);
        }
        
        return convertView;
    }
}
