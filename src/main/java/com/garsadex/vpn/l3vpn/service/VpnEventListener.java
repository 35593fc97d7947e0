/*
 * Callback that receives a VpnStatus with an error code, and a close notice.
 */
package com.garsadex.vpn.l3vpn.service;

public interface VpnEventListener {
    public void onEvent(VpnStatus vpnStatus, int errorCode);

    public void onClosed();
}
