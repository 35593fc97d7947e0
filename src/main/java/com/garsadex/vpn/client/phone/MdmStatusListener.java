/*
 * Notify callback that reloads MdmNotificationActivity's notifications on each onNotify. It holds
 * the activity only through a WeakReference, so the callback does not keep a finished activity in
 * memory.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.service.mdm.NewNotifyCallbackStub;

import java.lang.ref.WeakReference;

class MdmStatusListener extends NewNotifyCallbackStub
{
    private final WeakReference<MdmNotificationActivity> activityRef;
    
    public MdmStatusListener(MdmNotificationActivity activity)
    {
        this.activityRef = new WeakReference<MdmNotificationActivity>(activity);
    }
    
    @Override
    public void onNotify()
    {
        MdmNotificationActivity activity = (MdmNotificationActivity)this.activityRef.get();
        if (activity != null)
            activity.loadNotifications();
    }
}
