/*
 * Tracks the MDM service binding for ResourceTabActivity. Connecting stores the binder's interface
 * and marks the service bound, and disconnecting clears both. Connecting also updates the network
 * policy when initialization allows it.
 */
package com.garsadex.vpn.client.phone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;

/**
 *
 * MDM服务连接
 */
class VpnServiceConnection implements ServiceConnection {
    final ResourceTabActivity activity;
    VpnServiceConnection(ResourceTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.mMdmManager = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceBound = true;
        activity.mMdmManager = MdmManagerStub.asInterface(service);

        // 需要等待初始化时，仅在初始化完成后更新
        if (activity.mMdmManager != null) {
            // When a login is pending and init has not finished, the update is skipped here.
            // ResourceInitTask's onInitResult then performs it once it finds serviceBound set.
            if (!activity.loginPending || activity.initFinished) {
                activity.updateNetPolicy();
            }
        }
    }
}
