/*
 * Receives the new VPN state and error code when a broadcast changes the stored state.
 */
package com.garsadex.vpn.client.phone.vpn;

import android.net.vpn.VpnState;

public interface VpnStateListener {
	void onStateChanged(VpnState state, int errno);
}
