/*
 * Passes each new PolicyStatus to the handler as message 1, where it replaces the manager's
 * status.
 */
package com.garsadex.vpn.client.service.mdm;

class MdmStatusCallback extends PolicyStatusCallbackStub {

    final LocalMdmManager manager;

    MdmStatusCallback(LocalMdmManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfigEvent(PolicyStatus status) {
        manager.handler.obtainMessage(1, status).sendToTarget();
    }
}
