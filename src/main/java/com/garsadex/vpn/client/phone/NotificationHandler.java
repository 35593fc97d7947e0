/*
 * Handler tied to the creating thread's looper that calls MdmNotificationActivity.refreshList for
 * message what 0 and ignores every other code.
 */
package com.garsadex.vpn.client.phone;

import android.os.Handler;
import android.os.Message;

class NotificationHandler extends Handler
{
    final MdmNotificationActivity host;
    
    NotificationHandler(MdmNotificationActivity host)
    {
        super();
        this.host = host;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                host.refreshList();
                break;
            default:
                break;
        }
    }
}
