/*
 * Turns a global policy change from the remote service into message 4 on the handler, which then
 * notifies the action listeners.
 */
package com.garsadex.vpn.client.service.mdm;

class MdmEventCallback extends GlobalPolicyChangedCallbackStub {

    final LocalMdmManager manager;

    MdmEventCallback(LocalMdmManager manager) {
        this.manager = manager;
    }

    @Override
    public void onGlobalPolicyChanged() {
        manager.handler.obtainMessage(4).sendToTarget();
    }

}
