/*
 * Caches the icon, message and date views of one notification row; NotificationListAdapter stores
 * it as the row's tag.
 */
package com.garsadex.vpn.client.phone;

import android.widget.ImageView;
import android.widget.TextView;

final class NotificationViewHolder
{
    final MdmNotificationActivity host;
    
    NotificationViewHolder(MdmNotificationActivity host)
    {
        this.host = host;
    }
    
    public ImageView iconView;
    public TextView messageView;
    public TextView dateView;
}
