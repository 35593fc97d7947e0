/*
 * Forwards region switch outcomes from the remote service to the main handler, success as message
 * 2 and failure as message 3. Each carries the state in arg1 and the reason in arg2, which reach
 * DualIntListener A and B respectively.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Message;

class MdmIntCallback extends SwitchRegionCallbackStub {

    final LocalMdmManager manager;

    MdmIntCallback(LocalMdmManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRegionSwitched(int state, int reason) {
        Message message = manager.handler.obtainMessage(2);
        message.arg1 = state;
        message.arg2 = reason;
        message.sendToTarget();
    }

    @Override
    public void onRegionSwitchFailed(int state, int reason) {
        Message message = manager.handler.obtainMessage(3);
        message.arg1 = state;
        message.arg2 = reason;
        message.sendToTarget();
    }
}
