/*
 * Keeps the approval detail screen's mdmClient in step with the service binding: it is set from
 * the binder on connect and cleared to null on disconnect. The confirm listeners and ApprovalTask
 * check mdmClient for null before use, so once the connection drops no new requests are sent.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;

/**
 * 审批页面和服务建立连接后,拿到权限接口
 *
 */
class ApprovalServiceConnection implements ServiceConnection {
    final ApprovalDetailsActivity activity;

    ApprovalServiceConnection(ApprovalDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.mdmClient = MdmManagerStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.mdmClient = null;
    }
}
