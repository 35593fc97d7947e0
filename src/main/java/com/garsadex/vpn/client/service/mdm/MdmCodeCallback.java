/*
 * Forwards a root check result from the remote service to the main handler as message 6, with the
 * code in arg1, for code listeners.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Message;

class MdmCodeCallback extends RootCheckCallbackStub {

    final LocalMdmManager manager;

    MdmCodeCallback(LocalMdmManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRootCheckResult(int code) {
        final Message message = new Message();
        message.what = 6;
        message.arg1 = code;
        manager.handler.sendMessage(message);
    }
}
