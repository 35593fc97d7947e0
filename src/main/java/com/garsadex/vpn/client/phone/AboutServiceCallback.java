/*
 * Relays each unread-count change from the Mdm callback stub to the owning about screen by passing
 * the new count to AboutActivity.updateUnreadCount.
 */
package com.garsadex.vpn.client.phone;

import com.garsadex.vpn.client.service.mdm.MdmUnreadCallbackStub;

class AboutServiceCallback extends MdmUnreadCallbackStub {
    final AboutActivity activity;

    AboutServiceCallback(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override // com.garsadex.vpn.client.service.mdm.MdmUnreadCallbackStub
    public void onUnreadCountChanged(int unreadCount) {
        this.activity.updateUnreadCount(unreadCount);
    }
}
