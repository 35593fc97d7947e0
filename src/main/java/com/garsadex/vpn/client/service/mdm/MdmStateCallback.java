/*
 * Forwards a command result as message 7 with the state in arg1; the handler notifies state
 * listeners and deletes the device when the state is 2.
 */
package com.garsadex.vpn.client.service.mdm;

import android.os.Message;

class MdmStateCallback extends CommandRespondCallbackStub {

    final LocalMdmManager manager;

    MdmStateCallback(LocalMdmManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCommandResult(int state) {
        final Message message = new Message();
        message.what = 7;
        message.arg1 = state;
        manager.handler.sendMessage(message);
    }
}
