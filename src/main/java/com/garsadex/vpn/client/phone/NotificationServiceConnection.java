/*
 * Service connection for MdmNotificationActivity. Once bound, it wraps the binder with
 * MdmManagerStub.asInterface and stores it in the activity's mdmService. It then loads the
 * notifications and registers the activity's notifyCallback for later updates.
 */
package com.garsadex.vpn.client.phone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;
import com.garsadex.vpn.client.service.utils.logger.Log;

class NotificationServiceConnection implements ServiceConnection
{
    final MdmNotificationActivity activity;
    
    NotificationServiceConnection(MdmNotificationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.mdmService = MdmManagerStub.asInterface(service);
        if (activity.mdmService != null)
        {
            try
            {
                // Loading before registering fills the list first. An exception from either call
                // is only logged, so the screen stays as it was.
                activity.loadNotifications();
                activity.mdmService.registerNoticeListener(activity.notifyCallback);
            }
            catch (Exception e)
            {
                Log.logErrorThrowable("MdmNotificationActivity",
                        "get notification fail",
                        e);
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }
}
