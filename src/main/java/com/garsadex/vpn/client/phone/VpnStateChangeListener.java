/*
 * Maps VPN state changes to ResourceTabActivity refreshes. CONNECTED reports true, and IDLE
 * reports false only after a CONNECTING state has been seen.
 */
package com.garsadex.vpn.client.phone;

import android.net.vpn.VpnState;

import com.garsadex.vpn.client.phone.vpn.VpnStateListener;

/**
 *
 * VPN状态监听
 */
class VpnStateChangeListener implements VpnStateListener {
    final ResourceTabActivity activity;
    private boolean connecting;

    VpnStateChangeListener(ResourceTabActivity activity) {
        this.activity = activity;
        connecting = false;
    }

    @Override
    public void onStateChanged(VpnState state, int errorId) {
        if (state == VpnState.CONNECTING) {
            // The flag is never cleared by this class, so after the first CONNECTING every later
            // IDLE triggers a refresh. An IDLE before any connect attempt is ignored.
            connecting = true;
        } else if (state == VpnState.CONNECTED) {
            activity.onEthStateChanged(true);
        } else if (state == VpnState.IDLE && connecting) {
            activity.onEthStateChanged(false);
        }
    }
}
